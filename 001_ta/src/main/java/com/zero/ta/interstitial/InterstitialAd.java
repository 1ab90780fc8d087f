/*
 * Loads and shows one interstitial ad by wrapping the native ad that the provider for the platform
 * id returns, with the inherited listener attached to it. When the load callback receives items,
 * the first becomes the current ad and the controller prepares it. show hands off to the
 * controller only for a loaded ad that is still within its validity window.
 */
package com.zero.ta.interstitial;

import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.ad.base.AbstractAdLoader;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.common.ad.NativeAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;

import java.util.List;

public class InterstitialAd extends AbstractAdLoader {
    private NativeAd adPlatform;
    AdInfo2 adBean = null;
    private InterstitialAdController interstitialController;

    public InterstitialAd(int platformId, String unitId) {
        super(platformId, 2, unitId);
        adPlatform = AdProviders.getAdProvider(platformId).getNativeAd(unitId);
        adPlatform.setAdListener(listener);
        interstitialController = new InterstitialAdController(this);
    }

    @Override
    protected boolean canLoad() {
        return adPlatform.loadAds();
    }

    public void setPlacementId(String placementId) {
        this.unitId = placementId;
        adPlatform.setPlacementId(placementId);
    }

    // adValidTime is given in minutes
    public boolean isAdValid() {
        if (adBean != null) {
            // The ad stays valid while the time since fill is within adValidTime minutes; for
            // example, 30 gives 30 * 60 * 1000 = 1,800,000 ms. Both casts require the stored item
            // to be an AdBean.
            return System.currentTimeMillis() - ((AdBean) adBean).fill_ts <= ((AdBean) adBean).adValidTime * 60 * 1000;
        }
        return false;
    }


    @Override
    protected LoadCallback getLoadCallback() {
        return loadCallback;
    }

    LoadCallback loadCallback = new LoadCallback() {
        @Override
        protected void onAdItems(List<AdInfo2> adItems) {
            // Only the first item is used, and a null first item stops the flow before the
            // controller loads anything.
            adBean = adItems.get(0);
            if (adBean == null) {
                LogConfig.logger.e("mAdBean is null,terminate flow");
                return;
            }
            startLoad();
        }
    };

    AdInfo2 getAdBean() {
        return adBean;
    }

    NativeAd getAdPlatform() {
        return adPlatform;
    }

    final void startLoad() {
        LogConfig.logger.d("loadPlatformAd on start load ad ");
        interstitialController.loadAd();
    }

    public void show() {
        TaskRunner.checkThread();
        if (adBean == null) {
            LogConfig.logger.e("adBean = null");
            return;
        }
        // An ad that was already shown can be shown again only if its bean allows reuse.
        if (isAdValid() && (adBean.reuseAd() || !shown)) {
            if (loaded) {
                interstitialController.show();
            }
        } else {
            LogConfig.defaultLogger.e("ad not condition to use");
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        // Teardown runs as a task in a fixed order: the platform ad first, then the base loader,
        // then the controller, which unregisters its receiver.
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                adPlatform.destroy();
                InterstitialAd.super.destroy();
                interstitialController.destroy();
            }
        });
    }
}
