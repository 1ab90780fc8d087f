/*
 * Loads, caches and shows one splash ad inside a ViewGroup supplied by the caller, and reports
 * load, fill, impression, click and skip events. loadAd posts requestAd, which checks network and
 * silence state, prepares the delegate and asks the position's loader to load, with a LoadCallback
 * that precaches the first returned ad's images. The delegate reports back through adListener:
 * onAdItemsLoaded stores the first ad and builds a SplashAdView whose preload ends in onAdLoaded,
 * and show then makes that view render and call attachAdView. attachAdView stacks the ad, an ad
 * mark and a skip countdown in the container and starts viewability tracking, while errors, close
 * and timeout clear the container.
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

import com.iab.omid.library.transsion.adsession.FriendlyObstructionPurpose;
import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.ads.loader.AdLoaderFactory;
import com.zero.ta.common.ad.AdDelegate;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.bean.AdImages;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.event.AdEvent;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.omsdk.OmSessionTracker;
import com.zero.ta.common.request.AdxStarter;
import com.zero.ta.common.track.TrackUtils;
import com.zero.ta.common.util.AdTiming;
import com.zero.ta.common.util.AdUtils;
import com.zero.ta.common.util.AdUtils.CacheCallback;
import com.zero.ta.common.util.AdUtils.CacheKey;
import com.zero.ta.common.util.Logger;
import com.zero.ta.common.widget.CountTimeView;
import com.zero.ta.sdk.R;
import com.zero.ta.sdk.SdkConstants;

import java.util.ArrayList;
import java.util.List;

public class SplashAd {
    private Context mContext = null;
    private ViewGroup container = null;
    private CountTimeView countTimeView;
    private SplashAdView splashAdView = null;
    private OnSkipListener skipListener;
    /**
     * Images the delegate builds for a type 3 ad in initSplashView, then handed to
     * SplashAdView.showSelfAd.
     */
    private AdImages nativeAd;
    private AdDelegate adDelegate = null;
    /**
     * Request id of the current ad, taken from rid() when items arrive. It stays empty until then,
     * so fill events sent on early errors carry an empty id.
     */
    private String adId = "";
    public String configVersion = "";
    protected int positionId;
    protected String placementId = "";
    /**
     * Static, so every SplashAd shares it. When false, a click may not open a deep link that
     * resolves to another app. setSplashJump sets it unless platformKind is 3, in which case
     * onAdClicked re-reads it from preferences.
     */
    private static boolean allowSkip = true;
    protected AdData adBean;
    /**
     * Becomes true after the delegate accepts a click. Later clicks are then only logged, and the
     * countdown no longer reports onTimeEnd.
     */
    protected boolean clicked;
    /**
     * Built here so that listener lookups and measurement checks have an object before
     * setAdRequest or setMediationConfig runs.
     */
    protected TaRequest adRequest = new TaRequest.TaRequestBuild().build();
    protected MediationConfig mediationConfig = new MediationConfig.Builder().build();

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in the constructor, started in attachAdView and ended in destroy.
     */
    @NonNull
    private final OmSessionTracker viewabilitySession;

    /**
     * The loader and the delegate are both looked up by positionId. The listener is attached
     * before any load, so every delegate event goes through adListener.
     */
    public SplashAd(Context context, ViewGroup parent, int positionId, String placementId) {
        container = parent;
        mContext = context;
        this.positionId = positionId;
        this.placementId = placementId;
        configVersion = AdLoaderFactory.getLoader(this.positionId).getVersion();
        adDelegate = AdLoaderFactory.getDelegateFactory(this.positionId).createDelegate(placementId);
        adDelegate.setListener(adListener);
        viewabilitySession = OmSessionTracker.create();
    }

    /**
     * Posting to AdTiming lets the caller return at once; the network checks and the load run
     * later as a task.
     */
    public void loadAd() {
        AdTiming.post(new AdTiming.Task() {
            @Override
            public void run() {
                requestAd();
            }
        });
    }

    /**
     * A missing network and a silenced SDK each end in adListener.onError, which reports a failed
     * fill and clears the container. Otherwise the delegate is prepared and the loader asked to
     * load. The "load" event is reported only when the loader says a request went out.
     */
    private void requestAd() {
        if (!NetUtil.checkNetworkState()) {
            if (adListener != null) {
                adListener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        boolean isSilence = AdxStarter.isSilenced();
        if (isSilence) {
            Logger.main.e("ad is silence");
            if (adListener != null) {
                adListener.onError(TaErrorCode.AD_CONFIG_SILENCE);
            }
            return;
        }
        adDelegate.prepare();

        // Each request replaces the shared callback, so startTime measures the latest request.
        loadCallback = new LoadCallback(placementId, positionId);
        boolean requested = AdLoaderFactory.getLoader(positionId).load(placementId,
                loadCallback);
        if (requested) {
            trackLoad();
        }
    }

    private static LoadCallback loadCallback = null;

    /**
     * Handles one request's loader results. It reports load_result with the elapsed time, then
     * precaches the first ad's images and gives the ad to the loader's cache only once those
     * images are stored.
     */
    private static class LoadCallback extends AdEvent {
        String placementId = null;
        int positionId;
        String adId;
        long startTime = 0L;
        LoadCallback(String placementId, int positionId) {
            startTime = System.currentTimeMillis();
            this.placementId = placementId;
            this.positionId = positionId;
        }

        @Override
        public void onError(TaErrorCode error) {
            trackLoadResult(0, error.getErrorCode());
        }

        @Override
        public void onAdsLoaded(List<AdData> ads) {
            // A null or empty list returns without any load_result report.
            if (ads == null || ads.size() <= 0) {
                return;
            }
            final AdData adItem = ads.get(0);
            if (adItem == null) {
                Logger.main.e("adItem is null,terminate flow");
                return;
            }
            adId = adItem.rid();
            List<String> urls = new ArrayList<>();
            // Type 3 caches two URLs, the native icon and then the native image. Type 1 and every
            // other type cache only the splash image, so two branches do the same thing.
            int materielType = adItem.materielType();
            if (materielType == 1) {
                urls.add(adItem.splashImage());
            } else if (materielType == 3) {
                String splashNativeIcon = adItem.splashNativeIcon();
                String splashNativeImage = adItem.splashNativeImage();
                urls.add(splashNativeIcon);
                urls.add(splashNativeImage);
            } else {
                urls.add(adItem.splashImage());
            }
            // Success is reported before caching starts, so a later cache failure still counts as
            // result 1 in load_result.
            trackLoadResult(1, 0);
            AdUtils.cache(new CacheKey(positionId, placementId,
                    adItem.rid(), 4, AdLoaderFactory.getLoader(positionId).getVersion()),
                    urls, new CacheCallback() {
                        @Override
                        public void onCacheSuccess() {
                            Logger.main.d("Splash Ad cache success");
                            // The ad reaches the loader's cache only after its images are cached;
                            // on failure it is just logged and dropped.
                            AdLoaderFactory.getLoader(positionId).cacheAd(placementId, adItem);
                        }

                        @Override
                        public void onCacheFailure(TaErrorCode code) {
                            Logger.main.d("Splash Ad cache failed");
                        }
                    });
        }

        /**
         * result is 1 or 0 and reason is the error code, 0 on success. during is the time since
         * the callback was built: started at 1000 ms and finished at 1350 ms gives during 350.
         */
        protected void trackLoadResult(int result, int code) {
            TrackData data = TrackUtils.create(placementId, adId, 4, AdLoaderFactory.getLoader(positionId).getVersion());
            data.add("result", result);
            data.add("reason", code);
            data.add("during", System.currentTimeMillis() - startTime);
            TrackUtils.report(positionId, "load_result", data);
        }
    }

    /**
     * Returns "0" until the delegate has delivered an ad; the same holds for getConfigVersion.
     */
    public String getStrategyVersion() {
        if (adBean != null) {
            return adBean.strategyVersion();
        }
        return "0";
    }

    public String getConfigVersion() {
        if (adBean != null) {
            return adBean.configVersion();
        }
        return "0";
    }

    /**
     * Passed to the delegate as well so both use the same id. The LoadCallback built at the next
     * request picks it up.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        adDelegate.setPlacementId(placementId);
    }

    /**
     * A splashJump of 1 allows jumping out and any other value forbids it. The call is ignored
     * when platformKind is 3, since preferences decide at click time.
     */
    public void setSplashJump(int splashJump) {
        boolean isSupplier = SdkConstants.platformKind == 3;
        if (!isSupplier) {
            this.allowSkip = (splashJump == 1);
        }
    }

    public void setMediationConfig(MediationConfig config) {
        this.mediationConfig = config;
        adDelegate.setMediationConfig(config);
    }

    public void setBidFloor(int floor) {
        adDelegate.setBidFloor(floor);
    }

     public void setAdRequest(@NonNull TaRequest request) {
        this.adRequest = request;
    }

    /**
     * Needs a context, a stored ad and a built view. For types other than 3 and 4 it asks the view
     * to render with request type 1, which builds the image view and calls attachAdView. For types
     * 3 and 4 nothing is rendered here.
     */
    public void show() {
        if (mContext == null || adBean == null || splashAdView == null) {
            Logger.main.w("contex is null or mAdBean is null");
            return;
        }
        if (adBean.materielType() != 4 && adBean.materielType() != 3) {
            splashAdView.loadSplash(1);
        }
    }

    /**
     * The ad view is removed from any earlier parent first, because Android's addView throws if a
     * child already has a parent. The ad mark and countdown are added after the ad so they are
     * drawn above it. They are then passed to the viewability session as friendly obstructions,
     * with the ad's event trackers.
     */
    void attachAdView() {
        View splashView = splashAdView == null ? null : splashAdView.getView();
        if (splashView == null) {
            Logger.main.e("Splash view is null");
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        container.addView(splashView, layoutParams);

        View adIcon = addAdIcon();
        View skipView = addSkipCountdown();
        List<View> friendView = new ArrayList<>();
        friendView.add(adIcon);
        friendView.add(skipView);
        viewabilitySession.startTracking(splashAdView.getView(), friendView, FriendlyObstructionPurpose.OTHER, adBean.eventTrackers());
    }

    /**
     * Single handler for delegate and SplashAdView events. Each handler tracks the event, changes
     * the on-screen state if needed, and then forwards it to the host listener in adRequest when
     * one is set.
     */
    private AdEvent adListener = new AdEvent() {
        @Override
        public void onAdLoaded() {
            // Fill is reported as success. The reason becomes 1012 when the stored ad has both an
            // empty deep link and an empty landing page, and stays 0 otherwise.
            int reason = 0;
            if (adBean != null && TextUtils.isEmpty(adBean.deepLink()) && TextUtils.isEmpty(adBean.landingPage())) {
                reason = 1012;
            }
            trackFill(1, reason, "1", "1");
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.main.d("onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }
        }

        @Override
        public void onAdItemsLoaded(List<AdData> ads) {
            // Only the first ad is used. A null first element is reported to the host as error
            // 10002 and no view is built.
            if (ads != null && ads.size() > 0) {
                adBean = ads.get(0);
                if (adBean == null) {
                    if (adRequest != null && adRequest.getListener() != null) {
                        Logger.main.d("onError,AdBean is null");
                        adRequest.getListener().onError(new TaErrorCode(10002, "AdBean is empty"));
                    }
                    return;
                }
                adId = adBean.rid();
                initSplashView();
            }
        }

        @Override
        public void onAdShow() {
            // Only logs after one second. new Handler() binds to the calling thread's looper, so
            // this handler must run on a looper thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.main.d("Splash Ad showed");
                }
            }, 1000);

            // The impression data carries render 1 and whether measurement is on. An AdBean
            // instance also gets imp_ts stamped with the current time before the delegate tracks
            // the impression.
            TrackData data = TrackUtils.create(placementId, adBean.rid(), 4, configVersion);
            data.add("render", 1);
            boolean measured = MeasureSwitch.isEnabled(adBean, mediationConfig);
            data.add("measure", measured ? 1 : 0);
            if (adBean != null && adBean instanceof AdBean) {
                ((AdBean)adBean).imp_ts = System.currentTimeMillis();
            }
            adDelegate.trackImpression(adBean, data);
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.main.d("onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onError(TaErrorCode code) {
            // Fill failure is reported with the error's code, and fadeOut(0) clears the container
            // right away.
            trackFill(0, code.getErrorCode(), "0", "0");
            fadeOut(0);
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.main.d("onError");
                adRequest.getListener().onError(code);
            }
        }

        @Override
        public void onAdClicked() {
            // With platformKind 3 the shared allowSkip flag is reloaded from preferences on each
            // click, defaulting to true when unset.
            boolean isSupplier = SdkConstants.platformKind == 3;
            if (isSupplier) {
                allowSkip = com.zero.adx.data.prefs.AdxPreferences.getInstance().getBoolean("isAllowSkipOut", true);
            }
            Logger.main.d("onAdResponse // dpl=" + adBean.deepLink() + "ldp=" + adBean.landingPage() + "isAllow=" + allowSkip);
            // When the deep link may not be opened, it is blanked on the ad itself before
            // processClick, so it stays blank for later clicks on the same ad.
            boolean canOpenDpl = canOpenDeepLink(allowSkip, adBean);
            if (!canOpenDpl) {
                adBean.setDeepLink("");
                Logger.main.d("set splash deeplink null");
            }
            // The boolean from processClick decides whether the click is marked and passed to the
            // host.
            boolean canSkip = adDelegate.processClick(container.getContext(), null, adBean);
            // Tracking runs only while no click has been accepted yet. It sends x and y as 0 plus
            // the window size as "width*height" and the density dpi.
            if (!clicked) {
                TrackData data = TrackUtils.create(placementId, "", 4, configVersion);
                int clickX = 0;
                int clickY = 0;
                data.add("x", clickX);
                data.add("y", clickY);
                data.add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight());
                data.add("dpi", ScreenUtil.getDensityDpi() + "");
                adDelegate.trackClick(adBean, clickX, clickY, data);
            } else {
                Logger.debug.e("ad not condition to use");
            }
            // A rejected click leaves clicked false, so the next click is tracked again.
            if (canSkip) {
                clicked = true;
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.main.d("onAdClicked");
                    adRequest.getListener().onAdClicked();
                }
            } else {
                Logger.main.d("splash is not skip// dpl=" + adBean.deepLink() + "landingPage=" + adBean.landingPage() + "isAllow=" + allowSkip);
            }
        }

        @Override
        public void onAdClosed() {
            // Close and timeout both clear the container after 100 ms, unlike errors, which clear
            // it at once.
            fadeOut(100);
        }

        @Override
        public void onTimeOut() {
            fadeOut(100);
        }
    };

    // False when jumping out is not allowed and the deep link resolves to another app
    private boolean canOpenDeepLink(boolean allowSkip, AdData adBean) {
        // Checked only when jumping out is forbidden and a deep link exists. The check needs at
        // least one matching activity and a default resolution. The target is the ad's bundle if
        // set, otherwise the resolving activity's package. Example: with an empty bundle, a link
        // resolving to another package returns false, one resolving to this app returns true, and
        // a link nothing resolves returns true.
        if (!allowSkip && !TextUtils.isEmpty(adBean.deepLink())) {
            Intent deepLinkIntent = new Intent();
            deepLinkIntent.setAction(Intent.ACTION_VIEW);
            deepLinkIntent.setData(Uri.parse(adBean.deepLink()));
            PackageManager manager = CoreUtil.getContext().getPackageManager();
            List<ResolveInfo> possibleActivitiesList = manager.queryIntentActivities(deepLinkIntent, 0);
            ResolveInfo info = manager.resolveActivity(deepLinkIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (possibleActivitiesList.size() > 0 && info != null) {
                String bundle = TextUtils.isEmpty(adBean.bundle()) ?
                        info.activityInfo.applicationInfo.packageName : adBean.bundle();
                boolean isOwnApp = TextUtils.equals(bundle,
                        CoreUtil.getContext().getPackageName()
                );
                if (!isOwnApp) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setSkipListener(OnSkipListener listener) {
        this.skipListener = listener;
    }

    /**
     * Type 3 goes through the delegate's native ad and showSelfAd. If that native ad is null, it
     * returns silently and no loaded or error event follows. Other types start a type 3 image
     * request, which only preloads and then fires onAdLoaded.
     */
    private void initSplashView() {
        splashAdView = new SplashAdView(this);
        if (adBean.materielType() == 1) {
            splashAdView.loadSplash(3);
        } else if (adBean.materielType() == 3) {
            nativeAd = adDelegate.createNativeAd(adBean);
            if (nativeAd == null)
                return;
            splashAdView.showSelfAd(nativeAd);
        } else {
            splashAdView.loadSplash(3);
        }
    }

    AdEvent getAdListener() {
        return adListener;
    }

    int getPositionId() {
        return positionId;
    }

    String getPlacementId() {
        return placementId;
    }

    /**
     * The ad mark uses one margin dimension for both sides: on the start side in LTR and on the
     * end side otherwise, plus a top margin. It is added straight to the container.
     */
    private View addAdIcon() {
        TextView iconView = new TextView(mContext);
        iconView.setText(R.string.ad_icon);
        int paddingHor = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_hor);
        int paddingVer = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_ver);
        iconView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        iconView.setTextColor(mContext.getResources().getColor(R.color.ad_text_color));
        iconView.setBackgroundColor(mContext.getResources().getColor(R.color.ad_icon_bg));
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int layoutDirection = iconView.getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            iconLayoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            iconLayoutParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        int topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        iconLayoutParams.topMargin = topMargin;
        container.addView(iconView, iconLayoutParams);
        return iconView;
    }

    /**
     * The countdown starts from the ad's splashCountTime. On finish it calls onTimeEnd only if no
     * click was accepted. Tapping it cancels the timer, calls the skip listener and reports
     * "skip". It has a fixed size, is aligned to the parent's end, and its margins mirror the ad
     * mark's.
     */
    private View addSkipCountdown() {
        countTimeView = new CountTimeView(mContext);
        countTimeView.setStartTime(adBean.splashCountTime());
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                if (skipListener != null && !clicked) {
                    skipListener.onTimeEnd();
                }
            }

            @Override
            public void onClick() {
                if (countTimeView != null) {
                    countTimeView.cancel();
                }
                if (skipListener != null) {
                    skipListener.onClick();
                }
                trackSkipClick();
            }
        });
        RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int layoutDirection = countTimeView.getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            skipLayoutParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            skipLayoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        int topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        skipLayoutParams.topMargin = topMargin;

        int width = mContext.getResources().getDimensionPixelSize(R.dimen.ad_skip_view_width);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_skip_view_height);
        skipLayoutParams.width = width;
        skipLayoutParams.height = height;

        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(countTimeView, skipLayoutParams);
        return countTimeView;
    }

    /**
     * Clearing goes through the container's postDelayed, so removeAllViews runs on the UI thread
     * after duration ms; a duration of 0 still waits for the next message.
     */
    private void fadeOut(long duration) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.start();
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
            }
        }, duration);
    }

    public Context getContext() {
        return mContext;
    }

    AdData getAdBean() {
        return adBean;
    }

    /**
     * coutime is the ad's countdown time, or -1 when no ad is stored.
     */
    protected void trackSkipClick() {
        TrackData data = TrackUtils.create(placementId, adId, 4, configVersion);
        data.add("coutime", adBean == null ? -1 : adBean.splashCountTime());
        TrackUtils.report(positionId, "skip", data);
    }

    /**
     * image and icon are sent as the strings given: "1" on a successful fill and "0" on an error.
     */
    protected void trackFill(int result, int reason, String image, String icon) {
        TrackData data = TrackUtils.create(placementId, adId, 4, configVersion);
        data.add("result", result);
        data.add("reason", reason);
        data.add("icon", icon);
        data.add("image", image);
        TrackUtils.report(positionId, "fill", data);
    }

    /**
     * Sent before any ad exists, so the id is empty.
     */
    private void trackLoad() {
        TrackData data = TrackUtils.create(placementId, "", 4, configVersion);
        TrackUtils.report(positionId, "load", data);
    }

    /**
     * Runs as an AdTiming task. The viewability session ends before the views are destroyed and
     * removed. The countdown is cancelled and its listener cleared, so a pending finish cannot
     * reach the skip listener.
     */
    public void destroy() {
        AdTiming.post(new AdTiming.Task() {
            @Override
            public void run() {
                viewabilitySession.onDestroy();
                if (splashAdView != null) {
                    splashAdView.destroy();
                }
                adDelegate.destroy();
                if (countTimeView != null) {
                    countTimeView.cancel();
                    countTimeView.setCountDownTimerListener(null);
                    countTimeView = null;
                }
                container.removeAllViews();
                Logger.main.d("destroy");
            }
        });
    }
}
