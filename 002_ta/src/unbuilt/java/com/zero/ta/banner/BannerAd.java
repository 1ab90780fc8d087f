/*
 * Runs one banner placement from load to display. A loader picked by ad type fetches ads;
 * AdListCallback stores the first one in adData and calls startLoad, where BannerRenderer builds
 * the view from it. show decides whether the ad may appear, showAd hands off to the renderer, and
 * the renderer calls renderAd to size, attach and report the view. startLoad must run before show,
 * since showAd gives up while adView is null.
 */
package com.zero.ta.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.core.utils.ScreenUtil;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.ads.base.BaseAd;
import com.zero.ta.ads.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.common.ad.AdLoader;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.bean.AdBitmap;
import com.zero.ta.common.impression.ImpressionManager;
import com.zero.ta.common.impression.MeasureSession;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.impression.ViewabilityConfig;
import com.zero.ta.common.omsdk.OmSessionTracker;
import com.zero.ta.common.util.AdTiming;
import com.zero.ta.common.util.Logger;

public class BannerAd extends BaseAd {

    BannerRenderer renderer = null;
    /**
     * Current ad, replaced by AdListCallback on each load; BannerRenderer copies it when it builds
     * a view.
     */
    AdData adData = null;
    private ViewGroup container = null;
    private Context mContext = null;
    /**
     * Set by startLoad; stays null when the ad has neither markup nor an image URL.
     */
    private View adView = null;
    private AdLoader adLoader = null;
    /**
     * Started in renderAd once the view is attached, stopped by AdListCallback before a new ad
     * replaces the old one, and stopped again in destroy.
     */
    @NonNull final OmSessionTracker trackHelper;

    public BannerAd(Context context, ViewGroup viewGroup, final int adType, String placementId) {
        super(adType, 1, placementId);
        this.container = viewGroup;
        mContext = context.getApplicationContext();
        // The loader is chosen by ad type and bound to this placement; its load listener is set
        // before any load can start.
        adLoader = AdLoaderFactory.getInstance(adType).createLoader(placementId);
        adLoader.setAdLoadListener(loadListener);
        renderer = new BannerRenderer(this);
        trackHelper = OmSessionTracker.create();
    }

    public void setPlacementId(String id) {
        placementId = id;
        adLoader.setPlacementId(id);
    }

    public void setMediationConfig(MediationConfig mediationConfig) {
        this.mediationConfig = mediationConfig;
        adLoader.setMediationConfig(mediationConfig);
    }

    public void setBidFloor(int bidFloor) {
        adLoader.setBidFloor(bidFloor);
    }

    /**
     * The ad stays valid for adValidTime minutes after fill_ts, or 60 minutes when that is zero or
     * less: with 0, an ad filled 59 minutes ago passes (3,540,000 ≤ 3,600,000 ms). adData must be
     * an AdBean for the casts to succeed.
     */
    public boolean isAdValid() {
        if (adData != null) {
            return (System.currentTimeMillis() - ((AdBean) adData).fill_ts)
                    <= (((AdBean) adData).adValidTime <= 0 ? 60 : ((AdBean) adData).adValidTime)
                    * 60 * 1000;
        } else {
            return false;
        }
    }

    @Override
    protected AdListListener getListener() {
        return listener;
    }

    /**
     * The old view is cleared only when the loader accepts the load, so a refused load leaves the
     * current banner on screen.
     */
    @Override
    protected boolean clearContainer() {
        if(adLoader.loadAd()) {
            if (container != null) {
                container.removeAllViews();
            }
            return true;
        }
        return false;
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before the
     * loader is set up.
     */
    AdListListener listener= new AdListCallback(this);

    public String getStrategyVersion() {
        if (getAdData() != null) {
            return getAdData().strategyVersion();
        }
        return "0";
    }

    public String getConfigVersion() {
        if (getAdData() != null) {
            return getAdData().configVersion();
        }
        return "0";
    }

    AdData getAdData() {
        return adData;
    }

    AdLoader getAdLoader() {
        return adLoader;
    }

    /**
     * Only builds the view; a markup ad also starts loading its HTML here, while an image ad gets
     * its bitmap later through show.
     */
    final void startLoad() {
         adView = renderer.createView(mContext);
         Logger.LOG.d("start load ad");
    }

    /**
     * bitmap is null on the markup or template path and is only used when the ad view is an
     * ImageView.
     */
    void renderAd(AdBitmap bitmap) {
        if (adData == null || container == null || adView == null) {
            return;
        }

        int adWidth = 0;
        int adHeight = 0;
        // Any orientation other than portrait or landscape leaves width and height at 0.
        int imageOrientation = mContext.getResources().getConfiguration().orientation;

        if (imageOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.LOG.d("Current is Portrait");
            adWidth = adData.width() <= 0 ?
                    LayoutParams.MATCH_PARENT : ScreenUtil.dip2px(adData.width());
            adHeight = adData.height() <= 0 ?
                    LayoutParams.WRAP_CONTENT : ScreenUtil.dip2px(adData.height());

            int parentWidth = 0;
            if (container.getParent() != null) {
                parentWidth = ((ViewGroup) container.getParent()).getWidth();
            }
            if (parentWidth <= 0) {
                parentWidth = ScreenUtil.getWinWidth();
            }
            Logger.LOG.d("expectedWidth: " + adData.width() + " dp,expectedHeight: " + adData.height() +
                    " dp, parentWidth width is: " + parentWidth);
            // With both sizes given, the ad is scaled to the parent width keeping its ratio:
            // 320x50 dp at density 2 is 640x100 px, and a 1080 px parent gives 100 * 1080 / 640 +
            // 0.5 = 169.25, cast to 169.
            if (adWidth != LayoutParams.MATCH_PARENT && adHeight != LayoutParams.WRAP_CONTENT) {
                adHeight = (int) (adHeight * ((float) parentWidth / adWidth) + 0.5f);
                adWidth = parentWidth;
            }
        } else if (imageOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.LOG.d("Current is Landscape");
            int parentWidth = container.getParent() == null ? 0 :
                    ((ViewGroup) container.getParent()).getWidth();
            int parentHeight = container.getParent() == null ? 0 :
                    ((ViewGroup) container.getParent()).getHeight();
            // Width comes from the parent when known; height follows the ad's dp ratio, e.g.
            // 320x50 dp in a 1920 px parent gives 50 * 1920 / 320 + 0.5, cast to 300. Both height
            // branches compute the same value.
            if (parentWidth <= 0) {
                adWidth = adData.width() <= 0 ?
                        LayoutParams.MATCH_PARENT : ScreenUtil.dip2px(adData.width());
            } else {
                adWidth = parentWidth;
            }
            if (parentHeight <= 0) {
                adHeight = adData.width() > 0 && adData.height() > 0 ?
                        (int) (adData.height() * ((float) adWidth / adData.width()) + 0.5f) :
                        LayoutParams.WRAP_CONTENT;
            } else {
                adHeight = adData.width() > 0 && adData.height() > 0 ?
                        (int) (adData.height() * ((float) adWidth / adData.width()) + 0.5f) :
                        LayoutParams.WRAP_CONTENT;
            }
        }
        // Removing first lets the same adView be added again on a repeated show, since a view that
        // still has a parent cannot be added.
        container.removeAllViews();
        // addView with a width and height uses the container's default layout params, which are
        // then cast to RelativeLayout.LayoutParams, so the container must produce those.
        container.addView(adView, adWidth, adHeight);
        ((RelativeLayout.LayoutParams) adView.getLayoutParams())
                .addRule(RelativeLayout.CENTER_IN_PARENT);

        boolean canShow = true;
        if (adView instanceof ImageView) {
            ((ImageView)adView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            canShow = bitmap.bindTo((ImageView) adView);
        }

        // A measured image ad only reports a pre-impression here; its onAdShow and impression come
        // later from impressionListener once the viewability session fires. Every other case
        // reports both at once.
        if (canShow) {
            if (renderer.getRenderType() == 3
                    && MeasureSwitch.isEnabled(adData, mediationConfig)) {
                renderer.reportPreImpression();
            } else {
                if (getAdListener() != null) {
                    getAdListener().onAdShow();
                }
                renderer.reportImpression();
            }
        }
        if (container.getBackground() != null) {
            container.getBackground().setAlpha(0);
        }
        container.setVisibility(View.VISIBLE);
        Logger.LOG.d("ad banner show...");

        trackHelper.startTracking(adView, null, null,adData.eventTrackers());
    }

    /**
     * A valid ad shows once; after that it shows again only if reuseAd allows, with its impression
     * session released so it can be measured anew. An expired ad is never shown.
     */
    public void show() {
        AdTiming.checkThread();

        if (container == null || adData == null) {
            Logger.LOG.e("mViewGroup or mAdBean = null");
            return;
        }
        boolean isAdValid = isAdValid();
        if (isAdValid && !this.adShown) {
            showAd();
        } else if (isAdValid && adData.reuseAd()) {
            this.adShown = false;
            ImpressionManager.getInstance().release(adData);
            showAd();
        } else {
            Logger.USAGE_LOG.e("ad not condition to use");
        }
    }

    private void showAd() {
        if (adView == null || !adLoaded || adData == null) {
            Logger.LOG.e("no ad show, set visible gone");
            container.setVisibility(View.GONE);
            return;
        }
        if (renderer.getRenderType() == 3
                && MeasureSwitch.isEnabled(adData, mediationConfig)) {
            ViewabilityConfig config = ViewabilityConfig.create(adData, mediationConfig);
            ImpressionManager.getInstance().getSession(adData, config)
                    .register(adView, null, impressionListener);
        }
        renderer.bindImage();
    }

    private MeasureSession.ImpressionListener impressionListener = new MeasureSession.ImpressionListener() {
        public void onAdImpression(AdData adData) {
            Logger.LOG.d("view has impression,start report track---------------------------------");
            if (getAdListener() != null) {
                getAdListener().onAdShow();
            }
            renderer.reportImpression();
        }

        @Override
        public void onImpression(Object adData) {
            onAdImpression((AdData)adData);
        }
    };

    @Override
    public void destroy() {
        // Tracking stops in the posted task; the rest of the teardown follows 500 ms later, and
        // BannerAd.super.destroy() calls BaseAd's version rather than this override.
        AdTiming.post(new AdTiming.Task() {
            @Override
            public void run() {
                trackHelper.onDestroy();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adLoader.destroy();
                        BannerAd.super.destroy();
                        if (container != null) {
                            container.removeAllViews();
                        }
                        renderer.destroy();
                        ImpressionManager.getInstance().release(adData);
                    }
                }, 500L);
            }
        });
    }
}
