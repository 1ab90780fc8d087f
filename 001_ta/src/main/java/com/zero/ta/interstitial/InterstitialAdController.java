/*
 * Prepares an interstitial for display and relays the display activity's events back to tracking
 * and to the owner's listener. loadAd takes a snapshot of the owner's current ad and unit id and
 * fills an InterstitialBean with a render type: 3 for ADM markup, 2 for H5, or 1 for an image that
 * must be cached first. Once the ad is ready, loadAd registers a broadcast receiver and reports
 * onAdLoaded; any other case reports an error. show then starts TAdActivity with the bean, and it
 * only works after a load has registered the receiver. Broadcast actions are built from a prefix
 * that the platform derives from the ad, so registration and matching both depend on the same
 * adBean.
 */
package com.zero.ta.interstitial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.constant.TrackSuffixes;
import com.zero.ta.common.listener.AdBeanListener;
import com.zero.ta.common.utils.ImageCacheUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.viewability.MeasureSwitch;

import java.lang.ref.WeakReference;

public class InterstitialAdController {
    private InterstitialBean interstitialBean = null;
    private InterstitialAd owner = null;
    private String placementId = null;
    /**
     * Holds the snapshot of the owner's ad taken in loadAd. The receiver and the click helpers use
     * this copy, not the owner's current field.
     */
    private AdInfo2 adBean;

    /**
     * Set when a load succeeds and cleared by close, error or destroy; show does nothing while it
     * is null.
     */
    private AdEventReceiver receiver;

    public InterstitialAdController(InterstitialAd ad) {
        owner = ad;
    }

    /**
     * Receives the click, close, error, show and pre-impression broadcasts of the interstitial activity.
     */
    private static class AdEventReceiver extends BroadcastReceiver {
        /**
         * Both references are weak, so the registration does not keep the controller or the
         * listener reachable. Once either is collected, its part of the handling is skipped.
         */
        private WeakReference<InterstitialAdController> controller;
        private WeakReference<AdBeanListener> listener;

        AdEventReceiver(InterstitialAdController controller, AdBeanListener listener) {
            this.controller = new WeakReference<InterstitialAdController>(controller);
            this.listener = new WeakReference<AdBeanListener>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            InterstitialAdController adController = controller.get();

            if (adController == null) {
                return;
            }

            // Click: opens the URL the activity sent, or the ad's default target when that extra
            // is empty, and notifies the listener whether or not tracking is sent.
            if (action.equals(adController.getBroadCastPrefix() + TrackSuffixes.clickSuffix)) {
                LogConfig.logger.d("receive interstitial click");
                if (controller.get() != null) {
                    String url = intent.getStringExtra("ad_clicked_url");
                    if (!TextUtils.isEmpty(url)) {
                        controller.get().openClickUrl(url);
                    } else {
                        controller.get().openDefaultClick();
                    }
                }
                // Click tracking is sent only while the ad is valid and, unless reuse is allowed,
                // only for the first click. The coordinates default to 0, and the report also
                // carries screen size and dpi.
                if (adController.owner.isAdValid() && (adController.adBean.reuseAd() || !adController.owner.clicked)) {
                    TrackData data = TrackReporter.buildTrackData(adController.owner.getUnitId
                            (), adController.adBean.rid(), 2, adController.owner.channelName);
                    data.add("x", intent.getIntExtra("point_x", 0));
                    data.add("y", intent.getIntExtra("point_y", 0));
                    data.add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight());
                    data.add("dpi", ScreenUtil.getDensityDpi() + "");

                    adController.owner.getAdPlatform().trackClick(adController.adBean, intent.getIntExtra("point_x", 0),
                            intent.getIntExtra("point_y", 0), data);
                } else {
                    LogConfig.defaultLogger.e("ad not condition to use");
                }
                if (listener.get() != null) {
                    listener.get().onAdClicked();
                }

            } else if (action.equals(adController.getBroadCastPrefix() + TrackSuffixes
                    .closeSuffix)) {
                // Close: notifies the listener, drops the registration so later broadcasts are
                // ignored, then reports ad_close against the unit id captured at load time.
                LogConfig.logger.d("receive interstitial ad_close");

                if (listener.get() != null) {
                    listener.get().onAdClosed();
                }
                adController.unregisterReceivers();
                adController.receiver = null;
                TrackData data = TrackReporter.buildTrackData(adController.placementId, adController.adBean.rid(), 2, adController.owner.channelName);
                TrackReporter.track(adController.owner.getPlatformId(), "ad_close", data);
            } else if (action.equals(adController.getBroadCastPrefix() + TrackSuffixes
                    .errorSuffix)) {

                LogConfig.logger.d("receive interstitial error");

                // Error: forwards the activity's code and message, using 10002 when the code extra
                // is missing, then unregisters as on close.
                if (listener.get() != null) {
                    listener.get().onError(new TaErrorCode(intent.getIntExtra("error_code",
                            10002), intent.getStringExtra("error_msg")));
                }
                adController.unregisterReceivers();
                adController.receiver = null;
            } else if (action.equals(adController.getBroadCastPrefix() + TrackSuffixes
                    .showSuffix)) {
                LogConfig.logger.d("receive interstitial show");

                // Show: reports an impression with the render type chosen in loadAd and whether
                // viewability can be measured, then notifies the listener.
                TrackData data = TrackReporter.buildTrackData(adController.owner.getUnitId
                        (), adController.adBean.rid(), 2, adController.owner.channelName);
                data.add("render", adController.interstitialBean.getRenderType
                        ());
                data.add("measure", MeasureSwitch.isMeasurable(adController.adBean) ? 1 : 0);
                adController.owner.getAdPlatform().trackImpression(adController.adBean,
                        data);
                if (listener.get() != null) {
                    listener.get().onAdShow();
                }
            } else if (action.equals(adController.getBroadCastPrefix() + TrackSuffixes.preImpSuffix)) {
                LogConfig.logger.d("receive interstitial pre impression");

                TrackData data = TrackReporter.buildTrackData(adController.owner.getUnitId
                        (), adController.adBean.rid(), 2, adController.owner.channelName);
                // Pre-impression reports a fixed render value of 1 through the generic tracker
                // rather than through the platform ad.
                data.add("render", 1);
                TrackReporter.track(adController.owner.getPlatformId(), "pre_imp", data);
            }
        }
    }

    /**
     * openDefaultClick passes a null URL and openClickUrl passes the one from the broadcast; both
     * open through the platform ad with the snapshot adBean.
     */
    private void openDefaultClick() {
        owner.getAdPlatform().openClick(CoreUtil.getContext(), null, adBean);
    }

    private void openClickUrl(String url) {
        owner.getAdPlatform().openClick(CoreUtil.getContext(), url, adBean);
    }


    public void loadAd() {
        // Reads the owner's state at call time, so the owner must store its ad before calling. A
        // null ad reports code 10002.
        adBean = owner.getAdBean();
        placementId = owner.getUnitId();
        if (adBean != null) {
            interstitialBean = new InterstitialBean();
            interstitialBean.setDpl(adBean.deepLink());
            interstitialBean.minImpressionTime = adBean.minImpressionTime();
            interstitialBean.minVisiblePercent = adBean.minVisiblePercent();
            interstitialBean.minVisiblePx = adBean.minVisiblePx();
            // The same prefix goes into the bean and into the receiver's filter.
            interstitialBean.setBroadCastPrefix(getBroadCastPrefix());

            // ADM markup is checked first, then H5, then an image URL. The first match sets the
            // render type and content, and an ad with none of these reports INVALID_CRVT_TYPE.
            if (owner.getAdPlatform().isAdmAd(adBean)) {
                interstitialBean.setRenderType(3);
                interstitialBean.setRenderContent(adBean.adm());
                LogConfig.logger.d("ADM impression");
                // An existing receiver is reused rather than replaced.
                if (receiver == null) {
                    receiver = new AdEventReceiver(this, owner.getListener());
                }
                registerReceivers();
                if (owner.getListener() != null) {
                    owner.getListener().onAdLoaded();
                }
            } else if (owner.getAdPlatform().isH5Ad(adBean)) {

                interstitialBean.setRenderType(2);
                interstitialBean.setRenderContent(adBean.h5());
                LogConfig.logger.d("webview impression");
                if (receiver == null) {
                    receiver = new AdEventReceiver(this, owner.getListener());
                }
                registerReceivers();
                if (owner.getListener() != null) {
                    owner.getListener().onAdLoaded();
                }
            } else if (!TextUtils.isEmpty(adBean.imageUrl())) {
                interstitialBean.setRenderType(1);
                interstitialBean.setRenderContent(adBean.imageUrl());
                LogConfig.logger.d("imageView impression");
                // For images, readiness waits on caching: the receiver is registered and
                // onAdLoaded is sent only in onSuccess. On failure this load registers nothing, so
                // show stays a no-op unless an earlier receiver remains.
                ImageCacheUtils.cacheImageWithResult(new ImageCacheUtils
                        .CacheTrackInfo(owner.getPlatformId(), owner.getUnitId(), adBean.rid(), 2, owner.channelName), adBean.imageUrl(), 3, new ImageCacheUtils.CacheCallback() {
                    @Override
                    public void onSuccess() {
                        if (receiver == null) {
                            receiver = new AdEventReceiver(InterstitialAdController.this, owner.getListener());
                        }
                        registerReceivers();

                        if (owner.getListener() != null) {
                            owner.getListener().onAdLoaded();
                        }
                    }

                    @Override
                    public void onFailure(TaErrorCode errorCode) {
                        if (owner.getListener() != null) {
                            owner.getListener().onError(errorCode);
                        }
                    }
                });
            } else if (owner.getListener() != null) {
                owner.getListener().onError(TaErrorCode.INVALID_CRVT_TYPE);
            }
        } else {
            if (owner.getListener() != null) {
                owner.getListener().onError(new TaErrorCode(10002, "mAdBean is null"));
            }
        }
    }

    public void show() {
        // Nothing happens until a load has registered the receiver.
        if (receiver == null || adBean == null) {
            return;
        }
        Intent intent = new Intent(CoreUtil.getContext(), TAdActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity, and
        // NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("InterstitialBean", interstitialBean);

        CoreUtil.getContext().startActivity(intent);
    }

    public void destroy() {
        // Only unregisters the receiver; the bean and the snapshot ad are kept.
        unregisterReceivers();
        LogConfig.logger.d("destroy");
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // One filter covers all five event actions, each built as the ad's prefix plus a suffix.
        filter.addAction(getBroadCastPrefix() + TrackSuffixes.clickSuffix);
        filter.addAction(getBroadCastPrefix() + TrackSuffixes.closeSuffix);
        filter.addAction(getBroadCastPrefix() + TrackSuffixes.showSuffix);
        filter.addAction(getBroadCastPrefix() + TrackSuffixes.preImpSuffix);
        filter.addAction(getBroadCastPrefix() + TrackSuffixes.errorSuffix);
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CoreUtil.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            CoreUtil.getContext().registerReceiver(receiver, filter);
        }
        LogConfig.logger.d("registerInterstitialAdReceiver");
    }

    private String getBroadCastPrefix() {
        // Derived from the snapshot adBean. The receiver recomputes it for each broadcast, so it
        // must match the value used at registration.
        return owner.getAdPlatform().getBroadcastPrefix(adBean);
    }

    private void unregisterReceivers() {
        // The null check and reset make repeated calls harmless, for example destroy after close,
        // since unregistering a receiver that is not registered throws IllegalArgumentException.
        if (receiver != null) {
            CoreUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }


}
