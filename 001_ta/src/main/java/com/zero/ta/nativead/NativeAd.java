/*
 * Loads native ads through the batch loader that the provider for the platform id returns, and
 * hands bean delivery, media download and view registration to a NativeAdHelper that holds this
 * instance. When the load callback delivers items, old impression sessions are removed, the items
 * replace ads, and the helper starts loading, which restarts the timer if it began. registerViews
 * matches a bean to its item, checks freshness with isAdValid and then starts or repeats its
 * impression. Whole-loader destroy and per-bean destroy both run through TaskRunner and remove
 * impression sessions before anything else is released.
 */
package com.zero.ta.nativead;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.zero.adx.core.util.AdMatcher;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.ad.base.AbstractAdLoader;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.view.HippoNativeView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.ad.BatchAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.listener.AdResponseListener;
import com.zero.ta.common.utils.CollectionUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;
import com.zero.ta.common.viewability.ImpressionManager;
import com.zero.ta.common.viewability.MeasureConfig;
import com.zero.ta.common.viewability.MeasureSession;
import com.zero.ta.common.viewability.MeasureSwitch;

import java.util.List;

/**
 * Native ad loader over a batch provider chosen by platform id. Ads arrive through loadCallback, are
 * matched to their fill info in ads, and impressions are either measured by a viewability session
 * or reported at once when the item is not measurable.
 */
public class NativeAd extends AbstractAdLoader implements AdResponseListener {

    /**
     * Fill settings the helper reads through the package getters; nothing in this class changes
     * them.
     */
    private boolean fillEnabled = true;
    private int fillType = 1;

    /**
     * Null until the first delivery, then replaced on each one; registerViews and isAdValid both
     * match beans against this list.
     */
    List<AdInfo2> ads;
    NativeAdHelper helper;
    private BatchAd loader;

    /**
     * Set by canLoad and setLoading, cleared by finishLoading.
     */
    private boolean loading;

    public NativeAd(int platformId,String unitId) {
        super(platformId,3, unitId);
        // The listener is attached before the helper exists, so callbacks from the loader go to
        // the inherited listener.
        loader = AdProviders.getAdProvider(platformId).getBatchAd(unitId);
        loader.setAdListener(listener);
        helper = new NativeAdHelper(this);
    }

    /**
     * Updates both the base unit id and the loader, so later loads use the new placement.
     */
    public void setPlacementId(String unitId) {
        this.unitId = unitId;
        loader.setPlacementId(unitId);
    }

    @Override
    protected boolean canLoad() {
        // Assigns as well as returns, so loading mirrors whether the loader started a load, each
        // time the base class asks whether it can load.
        return loading = loader.loadAds();
    }

    @Override
    protected LoadCallback getLoadCallback() {
        return loadCallback;
    }

    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        protected void onAdItems(List<AdInfo2> ads) {
            // Sessions of the previous batch are removed while the helper still holds its beans;
            // after the swap they could not be found.
            unregisterAllAds();
            NativeAd.this.ads = ads;
            startLoad();
        }

        @Override
        protected void onTimeOut() {
            // A timeout with some beans already built delivers them instead of failing, for
            // example three beans go out as one list and a single bean goes out on its own.
            if (helper != null && CollectionUtils.isNotEmpty(helper.getAdBeans())) {
                // Ends the load first: the delivered beans can be registered, and the helper
                // hands out nothing more when its last images arrive.
                finishLoading();
                if (helper.getAdBeans().size() > 1) {
                    listener.onBeansReceived(helper.getAdBeans());
                } else {
                    setOneByOne(false);
                    listener.onBeanReceived(helper.getAdBeans().get(0));
                }
            } else {
                super.onTimeOut();
            }
        }

        @Override
        protected void onSingleFill(AdBean2 adBean) {
            if (adBean != null) {
                // Routes the bean's validity checks and its destroy back to this loader.
                adBean.responseListener = NativeAd.this;
            }
        }

        @Override
        protected void onFillList(List<AdBean2> adBeans) {
            // Null entries are skipped; every other bean sends its validity checks and destroy
            // back here.
            for (AdBean2 item : adBeans) {
                if (item != null) {
                    item.responseListener = NativeAd.this;
                }
            }
        }
    };

    List<AdInfo2> getAds() {
        return ads;
    }

    BatchAd getLoader() {
        return loader;
    }

    /**
     * Depth-first search from root for HippoNativeView: root itself is checked first, and a direct
     * child match ends the loop, but a match inside a nested group does not, so later siblings are
     * still searched.
     */
    private void setupNativeViews(@NonNull View root, AdInfo adInfo) {
        if (root != null && root instanceof HippoNativeView) {
            ((HippoNativeView)root).setupViews(adInfo);
            return;
        }
        //只考虑NativeView和ViewGroup
        if (root != null && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
                View child = ((ViewGroup)root).getChildAt(i);
                if (child != null && child instanceof HippoNativeView) {
                    ((HippoNativeView)child).setupViews(adInfo);
                    return;
                }
                if (child != null && child instanceof ViewGroup) {
                    setupNativeViews(child, adInfo);
                }
            }
        }
    }

    /**
     * Must be called on the thread TaskRunner.checkThread accepts; adInfo must be an AdBean2, and
     * the ad must be loaded and matched to an item before any view is touched.
     */
    public void registerViews(@NonNull final View root, final MediaView mediaView, List<View> clickViews, AdInfo adInfo) {
        TaskRunner.checkThread();
        if (helper == null || adInfo == null) {
            return;
        }
        AdBean2 adBean = (AdBean2) adInfo;
        AdInfo2 adItem = AdMatcher.match(adBean, ads);
        if (adItem == null) {
            LogConfig.logger.e("adItem is null");
            return;
        }
        if (!loaded) {
            LogConfig.logger.e("Ad not loaded.");
            return;
        }
        setupNativeViews(root, adInfo);
        boolean needUseThis = isAdValid(adBean);
        // A fresh bean not yet shown is shown; a fresh bean already shown is shown again only if
        // its item allows reuse, after clearing its flag and old session; an expired bean is only
        // logged.
        if (needUseThis && !adBean.shown) {
            showAd(root, mediaView, adBean, adItem);
        } else if (needUseThis && adItem.reuseAd()){
            adBean.shown = false;
            unregisterAd(adBean);
            showAd(root, mediaView, adBean, adItem);
        } else {
            LogConfig.defaultLogger.e("ad not condition to use");
        }
        // The helper registers the views in every branch, including an expired ad.
        helper.registerViews(root, mediaView, clickViews, adBean, adItem);
        LogConfig.logger.d("Native Ad start registered");
        // Only GONE is changed; an INVISIBLE root stays as it is.
        if (View.GONE == root.getVisibility()) {
            root.setVisibility(View.VISIBLE);
        }
    }

    private void showAd(@NonNull View root, MediaView mediaView, AdBean2 adBean, AdInfo2 adItem) {
        LogConfig.logger.d("current native did not showed...");
        // Measurable items copy their time, percent and pixel thresholds into a session, and the
        // impression comes later through impressionListener; other items count it at once.
        if (MeasureSwitch.isMeasurable(adItem)) {
            MeasureConfig config = new MeasureConfig();
            config.minImpressionTime = adItem.minImpressionTime();
            config.minVisiblePercent = adItem.minVisiblePercent();
            config.minVisiblePx = adItem.minVisiblePx();
            MeasureSession session = ImpressionManager.getInstance().createSession(adBean, config);
            session.registerView(root, mediaView, impressionListener);
            helper.onMeasureStarted(adBean, adItem);
        } else {
            helper.onImpression(adBean);
        }
    }

    private MeasureSession.Listener<AdBean2> impressionListener = new MeasureSession.Listener<AdBean2>() {
        @Override
        public void onImpression(AdBean2 adBean) {
            if (helper != null && adBean != null) {
                helper.onImpression(adBean);
            }
        }
    };

    /**
     * Passes a destroyed bean back to the helper as a new ad result.
     */
    private void prepareAd(AdBean2 adBean) {
        if (helper != null) {
            helper.onAdResult(adBean);
        }
    }

    final void startLoad() {
        LogConfig.logger.d("loadPlatformAd start load ad");
        // The timer is stopped before it is started again, so each successful helper load restarts
        // the timeout window; a failed start leaves the timer as it was.
        if (helper.loadAds()) {
            stopTimer();
            startTimer();
        }
    }

    final void unregisterAllAds() {
        if (helper != null && helper.getAdBeans() != null) {
            for (AdBean2 item : helper.getAdBeans()) {
                unregisterAd(item);
            }
        }
    }

    private void unregisterAd(AdBean2 adBean) {
        if (adBean != null) {
            ImpressionManager.getInstance().removeSession(adBean);
        }
    }

    /**
     * The helper's download runs as a TaskRunner task, not in the caller's frame.
     */
    public void downloadMedia(final AdInfo adInfo) {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                helper.downloadMedia(adInfo);
            }
        });
    }

    @Override
    public void destroy() {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                // Sessions are removed first while the helper still holds its beans; the helper is
                // destroyed last.
                unregisterAllAds();
                loader.destroy();
                NativeAd.super.destroy();
                helper.destroy();
            }
        });
    }

    @Override
    public void onAdDestroyed(final AdBean2 adBean) {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                // The bean's session is removed before the helper gets the bean back.
                unregisterAd(adBean);
                prepareAd(adBean);
            }
        });
    }

    // An ad stays usable for adValidTime minutes after it was filled.
    @Override
    public boolean isAdValid(AdBean2 adBean) {
        // With adValidTime 30 the limit is 30*60*1000 = 1,800,000 ms, so a bean filled at
        // 1,000,000 is still valid at 2,500,000 (difference 1,500,000); a bean with no matching
        // item is never valid.
        AdBean adItem = AdMatcher.match(adBean, ads);
        boolean canUse = false;
        if (adItem != null) {
            canUse = (System.currentTimeMillis() - adItem.fill_ts) <= (adItem.adValidTime*60*1000);
        }
        return canUse;
    }


    public boolean isLoading() {
        return loading;
    }

    /**
     * Lets the helper set the flag that canLoad otherwise sets.
     */
    void setLoading(boolean loading) {
        this.loading = loading;
    }

    boolean isFillEnabled() {
        return fillEnabled;
    }

    int getFillType() {
        return fillType;
    }

    /**
     * Marking the ad as loaded is what lets registerViews go on.
     */
    void finishLoading() {
        loading = false;
        markLoaded();
    }
}
