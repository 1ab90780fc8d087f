/*
 * Runs one splash ad for a placement, from the load request to removal from the screen. loadAd
 * runs requestAd on a background task. requestAd checks the network and silence state, starts the
 * provider's SingleAd, and registers an AdLoader that reports load results, caches the ad's images
 * and then calls onAdReady. Provider callbacks arrive in adListener: onAdsRefreshed stores the
 * first ad and builds a SplashRenderer, and attachView places its view in the container with an ad
 * mark label and a countdown skip view. Clicks, impressions, errors and closes go to the TaRequest
 * listener and to TrackReporter events, and the static allowSkipOut flag is shared with every
 * instance and with AdLoader.
 */
package com.zero.ta.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.preference.AdxPreferences;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.ad.SingleAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.request.SilenceManager;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.listener.NativeAdListener;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.utils.ImageCacheUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;
import com.zero.ta.common.viewability.MeasureSwitch;
import com.zero.ta.common.widget.CountTimeView;
import com.zero.ta.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SplashAd {

    /**
     * Host for the renderer view, ad mark and skip view; fadeOut and destroy clear every child of
     * it, including any not added by this class.
     */
    private ViewGroup container = null;
    private Context mContext = null;
    /**
     * Null until onAdsRefreshed calls prepareSplashView, so show and attachView do nothing before
     * the first ad arrives.
     */
    private SplashRenderer renderer = null;

    /**
     * First ad from the latest onAdsRefreshed; read by show, click, impression and skip tracking
     * and by addSkipView for the countdown length.
     */
    protected AdInfo2 adBean;
    private AdBean2 nativeAdBean;
    private SingleAd adController = null;

    /**
     * Request id of the current ad, set in onAdsRefreshed; fill or skip events sent before that
     * carry an empty rid.
     */
    private String rid = "";
    public String adSource = "";
    protected int sdkId;
    protected String placementId = "";
    /**
     * Static, so one value is shared by all instances and by AdLoader; setAllowSkipOut writes it,
     * but AdLoader.onAdsLoaded replaces it with the "isAllowSkipOut" preference (default true)
     * whenever an ad arrives.
     */
    public static boolean allowSkipOut = true;
    /**
     * Set only after a click that openClick allows; once set, later clicks are not tracked and the
     * countdown finish no longer calls onTimeEnd.
     */
    protected boolean clicked;
    protected TaRequest adRequest = new TaRequest.TaRequestBuild().build();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looks up the channel name and the SingleAd for sdkID through AdProviders, and registers
     * adListener so the controller's callbacks reach this instance's state.
     */
    public SplashAd(Context context, ViewGroup container, int sdkID, String placementId) {
        this.container = container;
        this.mContext = context;
        this.sdkId = sdkID;
        this.placementId = placementId;
        adSource = AdProviders.getAdCallback(sdkID).getChannelName();
        adController = AdProviders.getAdProvider(sdkID).getSingleAd(placementId);
        adController.setAdListener(adListener);
    }

    /**
     * Returns at once; requestAd runs through TaskRunner and its outcome arrives later through
     * adListener.
     */
    public void loadAd() {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                requestAd();
            }
        });
    }

    /**
     * On no network or silence, the error goes through adListener.onError, which also reports a
     * failed fill and fades the container out. Otherwise the controller loads, and the "load"
     * event is sent only when the provider's loadAds accepts the AdLoader.
     */
    private void requestAd() {

        if (!NetUtil.checkNetworkState()) {
            if (adListener != null) {
                adListener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }

        if (SilenceManager.isSilent()) {
            LogConfig.logger.e( "ad is silence");
            if (adListener != null) {
                adListener.onError(TaErrorCode.AD_CONFIG_SILENCE);
            }
            return;
        }

        adController.loadAds();
        // The static field holds only the latest AdLoader, so its startTime measures the most
        // recent request.
        loadCallback = new AdLoader(placementId, sdkId);
        if(AdProviders.getAdCallback(sdkId).loadAds(placementId, loadCallback)) {
            reportLoad();
        }
    }

    private static AdLoader loadCallback = null;

    /**
     * Static listener with no reference to a SplashAd; it times the request from construction,
     * reports load_result once per outcome, and on success caches images before handing the ad to
     * onAdReady.
     */
    private static class AdLoader extends NativeAdListener {

        long startTime = 0;
        String placement = null;
        int sdkId;
        /**
         * Null until an ad arrives, so an onError before any success reports with a null rid.
         */
        String rid;

        AdLoader(String placement , int sdkId) {
            startTime = System.currentTimeMillis();
            this.placement = placement;
            this.sdkId = sdkId;
        }

        @Override
        public void onError(TaErrorCode code) {
            // A failure is reported as result 0 with the code's numeric value as the reason.
            reportResult(0, code.getErrorCode());
        }

        @Override
        public void onAdsLoaded(List<AdInfo2> beans) {
            // Only the first ad is used; a null or empty list produces no report and no caching.
            if (beans != null && beans.size() > 0) {
                final AdInfo2 adInfo = beans.get(0);
                if (adInfo == null) {
                    LogConfig.logger.e( "adItem is null,terminate flow");
                    return;
                }
                rid = adInfo.rid();
                LogConfig.logger.d("onAdResponse // dpl=" + adInfo.deepLink()
                        + "ldp=" + adInfo.landingPage() + "isAllow=" + allowSkipOut);
                // The log above shows the previous static value, because the preference is read
                // only after it.
                allowSkipOut = AdxPreferences.getInstance().getBoolean("isAllowSkipOut", true);
                if (shouldClearDeepLink(allowSkipOut, adInfo)) {
                    adInfo.setDeepLink("");
                    LogConfig.logger.d( "set splash deeplink null");
                }
                // Material type 3 caches the native icon and image, so two URLs must cache; type 1
                // and any other value cache just splashImage.
                List<String> urlList = new ArrayList<>();
                int materielType = adInfo.materielType();
                if (materielType == 1) {
                    urlList.add(adInfo.splashImage());
                } else if (materielType == 3) {
                    String iconUrl = adInfo.splashNativeIcon();
                    String imageUrl = adInfo.splashNativeImage();
                    urlList.add(iconUrl);
                    urlList.add(imageUrl);
                } else {
                    urlList.add(adInfo.splashImage());
                }

                // Load success is reported as soon as an ad arrives, before its images are cached;
                // the ad is handed to onAdReady only after every URL caches.
                reportResult(1, 0);
                // On cache failure only a log is written and onAdReady is not called for this ad.
                ImageCacheUtils.cacheImageList(new ImageCacheUtils.CacheTrackInfo(sdkId, placement, adInfo.rid(), 4, AdProviders.getAdCallback(sdkId).getChannelName()), urlList, new ImageCacheUtils.CacheCallback() {
                    @Override
                    public void onSuccess() {
                        LogConfig.logger.d( "Splash Ad cache success");
                        AdProviders.getAdCallback(sdkId).onAdReady(placement, adInfo);
                    }

                    @Override
                    public void onFailure(TaErrorCode errorCode) {
                        LogConfig.logger.d("Splash Ad cache failed");
                    }
                });
            }
        }

        /**
         * during is the elapsed time since construction, e.g. a loader built at 1000 ms that
         * reports at 1350 ms sends 350.
         */
        protected void reportResult(int result, int reason) {
            TrackData trackData = TrackReporter.buildTrackData(placement, rid, 4, AdProviders.getAdCallback(sdkId).getChannelName());
            trackData.add("result", result);
            trackData.add("reason", reason);
            trackData.add("during", System.currentTimeMillis() - startTime);
            TrackReporter.track(sdkId, "load_result", trackData);
        }

        /**
         * True only when skipping out is disallowed, the deep link is non-empty, it resolves to at
         * least one activity and a default activity, and the target package (the ad's bundle if
         * set, else the resolved activity's package) differs from the host app's. So with skipping
         * out disallowed, a deep link into another app is blanked while one into this app is kept.
         */
        private boolean shouldClearDeepLink(boolean allowSkipOut, AdInfo2 adItem) {
            if (!allowSkipOut) {
                if (!TextUtils.isEmpty(adItem.deepLink())) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(adItem.deepLink()));

                    List<ResolveInfo> intentList = CoreUtil.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    ResolveInfo info = CoreUtil.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (intentList.size() > 0 && info != null) {
                        String displayedPackageName;
                        if (TextUtils.isEmpty(adItem.bundle())) {
                            displayedPackageName = info.activityInfo.applicationInfo.packageName;
                        } else {
                            displayedPackageName = adItem.bundle();
                        }

                        if (!TextUtils.equals(displayedPackageName, CoreUtil.getContext().getPackageName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Keeps the field and the controller in step; an AdLoader created by a later requestAd uses
     * the new id.
     */
    public void setPlacementId(String pid) {
        placementId = pid;
        adController.setPlacementId(pid);
    }

    public void setAllowSkipOut(boolean isAllowSkipOut) {
        allowSkipOut = isAllowSkipOut;
    }

    public void setAdRequest(@NonNull TaRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Needs a context, an ad and a renderer; for material types 3 and 4 nothing is drawn here, and
     * type 3 is rendered through loadSelfSplash in prepareSplashView.
     */
    public void show() {
        if (mContext == null || adBean == null || renderer == null) {
            LogConfig.logger.w("contex is null or mAdBean is null");
            return;
        }
        if (adBean.materielType() != 4 && adBean.materielType() != 3) {
            renderer.loadSplash(1);
        }
    }

    /**
     * The renderer's view is removed from any earlier parent first, since addView throws for a
     * view that already has one. The mark and skip views are added after it, so they are drawn
     * above it.
     */
    void attachView() {
        View view = null;
        if (renderer != null) {
            view = renderer.getView();
        }

        if (view == null) {
            LogConfig.logger.e( "Splash view is null");
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, layoutParams);
        addAdMarkView();
        // addSkipView reads adBean for the countdown length, so this must run after an ad is
        // stored.
        addSkipView();
    }


    /**
     * Callbacks from the SingleAd registered in the constructor, also exposed through
     * getAdListener.
     */
    private NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onAdLoaded() {

            // Reason 1012 when an ad exists but has neither a deep link nor a landing page, else
            // 0; either way the fill counts as success with image and icon "1".
            int errcode = (adBean != null && TextUtils.isEmpty(adBean.deepLink()) && TextUtils.isEmpty(adBean.landingPage())) ? 1012 : 0;
            reportFillResult(1, errcode, "1", "1");
            if (adRequest != null && adRequest.getListener() != null) {
                LogConfig.logger.d("onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }
        }

        @Override
        public void onAdsRefreshed(List<AdInfo2> beans) {
            // An empty or null list leaves the previous ad and renderer in place; a null first
            // entry is reported to the request listener as error 10002.
            if (beans != null && beans.size() > 0) {
                adBean = beans.get(0);
                if (adBean == null) {
                    if (adRequest != null && adRequest.getListener() != null) {
                        LogConfig.logger.d("onError,AdBean is null");
                        adRequest.getListener().onError(new TaErrorCode(10002, "AdBean is empty"));
                    }
                    return;
                }
                rid = adBean.rid();
                prepareSplashView();
            }
        }

        @Override
        public void onAdShow() {

            // Binds to the looper of the thread delivering onAdShow and only logs one second
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogConfig.logger.d("Splash Ad showed");
                }
            }, 1000);

            // imp_ts is stamped on AdBean instances before trackImpression so the impression time
            // travels with the ad.
            TrackData data = TrackReporter.buildTrackData(placementId, adBean.rid(), 4, adSource);
            data.add("render", 1);
            data.add("measure", MeasureSwitch.isMeasurable(adBean) ? 1 : 0);
            if (adBean != null
                    && adBean instanceof AdBean) {
                ((AdBean) adBean).imp_ts = System.currentTimeMillis();
            }
            adController.trackImpression(adBean, data);
            if (adRequest != null && adRequest.getListener() != null) {
                LogConfig.logger.d("onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onError(TaErrorCode code) {
            // Failed fill uses "0" for image and icon; fadeOut(0) still posts the view removal to
            // the next message of the container's thread.
            reportFillResult(0, code.getErrorCode(), "0", "0");
            fadeOut(0);
            if (adRequest != null && adRequest.getListener() != null) {
                LogConfig.logger.d("onError");
                adRequest.getListener().onError(code);
            }
        }

        @Override
        public void onAdClicked() {
            // openClick decides whether the click may leave the splash; only then is clicked set and
            // the listener told.
            boolean canSkip = adController.openClick(container.getContext(), null, adBean);
            // Tracked with fixed coordinates 0,0 and the screen as "width*height"; because clicked
            // is set only when canSkip is true, clicks that openClick refuses keep being tracked.
            if (!clicked) {
                TrackData clickData = TrackReporter.buildTrackData(placementId, "", 4, adSource);
                clickData.add("x", 0);
                clickData.add("y", 0);
                clickData.add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight());
                clickData.add("dpi", ScreenUtil.getDensityDpi() + "");
                adController.trackClick(adBean, 0, 0, clickData);
            } else {
                LogConfig.defaultLogger.e("ad not condition to use");
            }
            if (canSkip) {
                clicked = true;
                if (adRequest != null && adRequest.getListener() != null) {
                    LogConfig.logger.d("onAdClicked");
                    adRequest.getListener().onAdClicked();
                }
            } else {
                LogConfig.logger.d(
                        "splash is not skip// dpl=" + adBean.deepLink() + "landingPage=" + adBean.landingPage() + "isAllow=" + allowSkipOut);
            }
        }

        @Override
        public void onAdClosed() {
            // Close and timeout fade the container over 100 ms and then clear it.
            fadeOut(100);
        }

        @Override
        public void onTimeOut() {
            fadeOut(100);
        }
    };

    private OnSkipListener skipListener;

    public void setSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    /**
     * A new renderer replaces any earlier one on each refresh; for type 3 the ad is converted with
     * convertAd, and a null result leaves the new renderer with nothing loaded.
     */
    private void prepareSplashView() {
        renderer = new SplashRenderer(this);
        if (adBean.materielType() == 1) {
            renderer.loadSplash(3);
        } else if (adBean.materielType() == 3) {
            //判断广告类型，根据广告类型加载不同类型布局
            nativeAdBean = adController.convertAd(adBean);
            if (nativeAdBean == null) {
                return;
            }
            renderer.loadSelfSplash(nativeAdBean);
        } else {
            renderer.loadSplash(3);
        }
    }

    NativeAdListener getAdListener() {
        return adListener;
    }

    int getSdkId() {
        return sdkId;
    }

    String getPlacementId() {
        return placementId;
    }

    /**
     * Margins come from ad_mark_margin_start on the start side in left-to-right layouts and the
     * end side otherwise, plus a top margin.
     */
    private void addAdMarkView() {
        TextView tv = new TextView(mContext);
        tv.setText(R.string.ad_icon);
        int paddingHorizontal = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_hor);
        int paddingVertical = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_ver);
        tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        tv.setTextColor(mContext.getResources().getColor(R.color.ad_text_color));
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.ad_icon_bg));
        RelativeLayout.LayoutParams adMarkLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (tv.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            adMarkLp.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            adMarkLp.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        adMarkLp.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        container.addView(tv, adMarkLp);
    }

    private CountTimeView countTimeView;

    /**
     * The countdown starts from the ad's splashCountTime; RelativeLayout params align it to the
     * parent's end, so the container is expected to honour them.
     */
    private void addSkipView() {
        countTimeView = new CountTimeView(mContext);
        countTimeView.setStartTime(adBean.splashCountTime());
        /*
         * 设置监听接口
         */
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (null != skipListener && !clicked) {
                    skipListener.onTimeEnd();
                }
            }

            @Override
            public void onClick() {
                // The countdown is stopped before the skip listener is told and the skip event is
                // tracked.
                if (countTimeView != null) {
                    countTimeView.cancel();
                }
                if (null != skipListener) {
                    skipListener.onClick();
                }
                onSkipClicked();
            }
        });
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /*
         * 布局方向
         */
        if (countTimeView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            // Width uses getDimensionPixelSize, which rounds, while the height and margins use
            // getDimensionPixelOffset, which truncates.
            layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            layoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.ad_skip_view_width);
        layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_skip_view_height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(countTimeView, layoutParams);
    }

    /**
     * Alpha goes from 1 to 0 over duration, and the removal of all children is posted with the
     * same delay so it lands when the fade ends.
     */
    private void fadeOut(long duration) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        container.startAnimation(fadeOut);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
            }
        },duration);
    }

    public Context getContext() {
        return mContext;
    }

    AdInfo2 getAdBean() {
        return adBean;
    }

    /**
     * coutime is the ad's countdown length, or -1 when no ad has been stored.
     */
    protected void onSkipClicked() {
        TrackData trackData = TrackReporter.buildTrackData(placementId, rid, 4, adSource);
        trackData.add("coutime", adBean == null ? -1 : adBean.splashCountTime());
        TrackReporter.track(sdkId, "skip", trackData);
    }

    /**
     * Sends a "fill" event; result, reason, image and icon are passed through as given.
     */
    protected void reportFillResult(int result, int reason, String image, String icon) {
        TrackData data = TrackReporter.buildTrackData(placementId, rid, 4, adSource);
        data.add("result", result);
        data.add("reason", reason);
        data.add("icon", icon);
        data.add("image", image);
        TrackReporter.track(sdkId, "fill", data);
    }

    /**
     * Sent before any ad exists, so the rid is always empty.
     */
    private void reportLoad() {
        TrackData trackData = TrackReporter.buildTrackData(placementId, "", 4, adSource);
        TrackReporter.track(sdkId, "load", trackData);
    }

    /**
     * Runs through TaskRunner: releases the renderer and controller, cancels the countdown,
     * detaches its listener and nulls it so a late skip click finds no view, then clears the
     * container.
     */
    public void destroy() {

        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {

                if (renderer != null) {
                    renderer.destroy();
                }
                adController.destroy();
                if (countTimeView != null) {
                    countTimeView.cancel();
                    countTimeView.setCountDownTimerListener(null);
                    countTimeView = null;
                }
                container.removeAllViews();
                LogConfig.logger.d("destroy");
            }
        });
    }
}
