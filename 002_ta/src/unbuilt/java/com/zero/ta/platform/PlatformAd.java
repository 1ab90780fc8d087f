/*
 * Wraps a renderer obtained from AdLoaderFactory for the ad type and passes placement, mediation
 * config and bid floor through to it. When the load listener stores the first loaded ad, startLoad
 * hands loading to AdHandler. show passes the ad to AdHandler only when ad data exists, is still
 * inside its validity window, is reusable or not yet shown, and is loaded. destroy posts one task
 * that tears down the shared WebView, the renderer, the base ad and the handler, in that order.
 */
package com.zero.ta.platform;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.core.base.BaseAd;
import com.zero.ta.core.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.common.ad.AdRenderer;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.util.AdTiming;
import com.zero.ta.common.util.Logger;

public class PlatformAd extends BaseAd {

    private AdRenderer mediationLoader;
    private AdHandler adHandler;

    AdData adBean = null;
    /**
     * Static, so every PlatformAd shares one WebView, and destroying any instance clears it for
     * all.
     */
    public static WebView webView = null;

    public PlatformAd(int adType, String placementId) {
        super(adType, 2, placementId);
        mediationLoader = AdLoaderFactory.getFactory(adType).createRenderer(placementId);
        // The renderer reports its results through the inherited mAdListener.
        mediationLoader.setAdListener(mAdListener);
        adHandler = new AdHandler(this);
    }

    @Override
    protected boolean isReady() {
        return mediationLoader.isReady();
    }

    /**
     * 设置PlacementId
     */
    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
        mediationLoader.setPlacementId(placementId);
    }

    public void setMediationConfig(MediationConfig mediationConfig) {
        mMediationConfig = mediationConfig;
        mediationLoader.setMediationConfig(mediationConfig);
    }

    public void setBidFloor(int bidFloor) {
        mediationLoader.setBidFloor(bidFloor);
    }

    public boolean isAdValid() {
        if (adBean != null) {
            long curTs = System.currentTimeMillis();
            // adBean must really be an AdBean here, or the cast throws ClassCastException.
            long filledTs = ((AdBean)adBean).fill_ts;
            int valid = ((AdBean)adBean).adValidTime;
            // validity in minutes, 60 when not set
            if (valid <= 0) {
                valid = 60;
            }
            // Example: adValidTime 0 becomes 60, which allows 3,600,000 ms, so an ad filled 10
            // minutes ago (600,000 ms) is still valid.
            return (curTs - filledTs) <= valid * 60 * 1000;
        }
        return false;
    }

    @Override
    protected BaseAd.LoadListener getLoadListener() {
        return loadListener;
    }

    LoadListener loadListener = new PlatformLoadListener(this);

    public String getStrategyVersion() {
        if (getAdBean() != null) {
            return getAdBean().strategyVersion();
        }

        // "0" is returned while no ad data has been loaded yet.
        return "0";
    }

    public String getConfigVersion() {
        if (getAdBean() != null) {
            return getAdBean().configVersion();
        }

        return "0";
    }

    AdData getAdBean() {
        return adBean;
    }

    AdRenderer getMediationLoader() {
        return mediationLoader;
    }

    /**
     * 此方法不是暴露给publisher使用的，仅供内部使用。
     */
    final void startLoad() {
        Logger.mainLogger.d("loadPlatformAd on start load ad ");
        adHandler.loadAd();
    }

    /**
     * 手动显示广告，只有当isLoaded()返回true时调用才会有效
     */
    public void show() {
        AdTiming.reset();

        if (adBean == null) {
            Logger.mainLogger.e("adBean = null");
            return;
        }

        // Rejects an expired ad, and rejects an ad that was already shown unless its data allows
        // reuse.
        if (!isAdValid() || (!adBean.reuseAd() && mShown)) {
            Logger.secondaryLogger.e("ad not condition to use");
            return;
        }

        // If the ad is not loaded, show returns without doing anything or logging.
        if (mLoaded) {
            adHandler.show();
        }
    }

    /**
     * 判断广告是否已加载
     */
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void destroy() {
        // Teardown runs inside a posted task, not on the caller's stack.
        AdTiming.post(new AdTiming.Task() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.destroy();
                    // The WebView is detached from its parent if it is still attached.
                    if (webView.getParent() != null) {
                        ((ViewGroup)webView.getParent()).removeView(webView);
                    }

                    // Clearing the field makes later destroy calls skip the WebView block.
                    webView = null;
                }

                // The renderer is destroyed before the base ad and the handler.
                mediationLoader.destroy();

                PlatformAd.super.destroy();

                adHandler.destroy();
            }
        });
    }
}
