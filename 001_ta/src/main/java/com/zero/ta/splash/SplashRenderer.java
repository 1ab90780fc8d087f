/*
 * Renders a splash ad for a SplashAd host and reports its events to the host's listener.
 * loadSplash fetches the splash image of the host's bean and, by request type, either reports the
 * load or builds an ImageView, wires touch, click and attach listeners, registers a viewability
 * session if the bean is measurable, and asks the host to attach the view. loadSelfSplash caches
 * the main and icon images of a given bean in order and reports loaded or error. Clicks are
 * throttled, and the shown impression comes from the measurement session or from attaching the
 * view; destroy removes the session and recycles the shown bitmap.
 */
package com.zero.ta.splash;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.ImageRequest;
import com.zero.ta.common.request.callback.ImageCallback;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.utils.BitmapUtils;
import com.zero.ta.common.utils.ImageCacheUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.viewability.ImpressionManager;
import com.zero.ta.common.viewability.MeasureConfig;
import com.zero.ta.common.viewability.MeasureSession;
import com.zero.ta.common.viewability.MeasureSwitch;

import java.util.ArrayList;
import java.util.List;

public class SplashRenderer {
    /**
     * Raw screen coordinates of the last ACTION_DOWN, or -1 before any touch.
     */
    private float touchX = -1f, touchY = -1f;
    /**
     * Starts at zero, so the first click always passes the throttle.
     */
    private long lastClickTime;
    private SplashAd adHost = null;
    private String imageUrl = null;

    public SplashRenderer(SplashAd adHost) {
        this.adHost = adHost;
    }

    public View getView() {
        return splashView;
    }

    /**
     * Created on the first successful type 1 request and reused after; getView returns null until
     * then.
     */
    private View splashView;

    private class TouchTracker implements View.OnTouchListener {

        /**
         * Returns false so the click listener still receives the event.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    private class ClickHandler implements View.OnClickListener {

        public void onClick(View v) {
            handleClick(v);
        }
    }

    /**
     * Throttles clicks to one per two seconds: a click at 10,000 ms is reported, one at 11,500
     * (difference 1,500) is dropped without moving lastClickTime, and one at 12,100 (difference
     * 2,100) is reported. Any throwable is printed, not thrown.
     */
    private void handleClick(View v) {
        try {
            long clickTime = System.currentTimeMillis();
            if ((clickTime - lastClickTime) > 2000) {
                if (adHost.getAdListener() != null) {
                    adHost.getAdListener().onAdClicked();
                }
                lastClickTime = clickTime;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    // type 3 only reports the load, type 1 builds and shows the splash view
    public void loadSplash(final int type) {
        // With no bean or an empty image URL no request is made and no callback fires.
        if (adHost.getAdBean() != null) {
            imageUrl = adHost.getAdBean().splashImage();
            if (!TextUtils.isEmpty(imageUrl)) {
                new ImageRequest().setRequestType(type).setListener(new ImageCallback() {
                    @Override
                    public void onRequestSuccess(int requestId, AdDrawable adDrawable) {
                        if (type == 3) {
                            if (adHost.getAdListener() != null) {
                                adHost.getAdListener().onAdLoaded();
                            }
                        } else if (type == 1) {
                            if (adDrawable == null) {
                                return;
                            }
                            if (splashView == null) {
                                splashView = new ImageView(adHost.getContext());
                            }
                            final boolean measurable = MeasureSwitch.isMeasurable(adHost.adBean);
                            // The session uses the bean's own impression time and visibility
                            // thresholds and reports through impressionListener.
                            if (null != adHost && null != adHost.adBean && measurable) {
                                MeasureConfig config = new MeasureConfig();
                                config.minImpressionTime = adHost.adBean.minImpressionTime();
                                config.minVisiblePercent = adHost.adBean.minVisiblePercent();
                                config.minVisiblePx = adHost.adBean.minVisiblePx();
                                MeasureSession session = ImpressionManager.getInstance().createSession(adHost.adBean, config);
                                session.registerView(splashView, null, impressionListener);
                            }
                            splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    // Without measurement, attaching counts as the shown event;
                                    // with measurement, or with no listener, attaching only sends
                                    // the pre-impression report and the shown event waits for the
                                    // session.
                                    if (adHost.getAdListener() != null && !measurable) {
                                        adHost.getAdListener().onAdShow();
                                    } else {
                                        reportPreImpression();
                                    }
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    if (splashView != null) {
                                        // The listener removes itself on detach, so a later attach
                                        // reports nothing again.
                                        splashView.removeOnAttachStateChangeListener(this);
                                    }
                                }
                            });
                            splashView.setOnTouchListener(new TouchTracker());
                            splashView.setOnClickListener(new ClickHandler());

                            if (splashView instanceof ImageView) {
                                ((ImageView) splashView).setScaleType(ImageView.ScaleType.FIT_XY);
                                // Mime 1 images are scaled by the bitmap's width over the window
                                // width, so a 1440-pixel-wide bitmap on a 720-pixel window gives a
                                // factor of 2.0; other types attach themselves to the view.
                                if (adDrawable.getMime() == 1) {
                                    if (null == adDrawable.getDrawable()) {
                                        LogConfig.logger.w("bitmap is null");
                                        onRequestFailure(new TaErrorCode(9013, "bitmap is null"));
                                        return;
                                    }
                                    int winWidth = ScreenUtil.getWinWidth();
                                    Bitmap bitmap = ((BitmapDrawable) adDrawable.getDrawable()).getBitmap();
                                    if (bitmap != null) {
                                        Bitmap scaled = BitmapUtils.scale(bitmap, bitmap.getWidth() / (float) winWidth);
                                        if (scaled != null) {
                                            ((ImageView) splashView).setImageBitmap(scaled);
                                        }
                                    }
                                } else {
                                    adDrawable.attachView((ImageView) splashView);
                                }
                            }
                            // Only reached when no early return happened; a null bitmap drawable
                            // is reported as an error instead.
                            adHost.attachView();
                        }
                    }

                    @Override
                    protected void onRequestFailure(TaErrorCode error) {
                        LogConfig.logger.e(error.getErrorMessage());
                        if (adHost.getAdListener() != null) {
                            adHost.getAdListener().onError(error);
                        }
                    }
                }).setUrl(imageUrl).start();
            }
        }
    }

    /**
     * Receives the measured impression of the splash bean and forwards it as the shown event.
     */
    private MeasureSession.Listener<AdInfo2> impressionListener = new MeasureSession.Listener<AdInfo2>() {
        @Override
        public void onImpression(AdInfo2 adInfo) {
            LogConfig.logger.d("view has impression");
            if (adHost.getAdListener() != null) {
                adHost.getAdListener().onAdShow();
            }
        }
    };

    /**
     * The tracking info uses an empty request id when the host has no bean; loaded is reported
     * only from the cache success callback.
     */
    public void loadSelfSplash(final AdBean2 adBean) {
        if (null == adBean) {
            return;
        }
        LogConfig.logger.d("自有 splash 加载成功");
        ImageCacheUtils.CacheTrackInfo trackInfo = new ImageCacheUtils.CacheTrackInfo(adHost.getSdkId(), adHost.getPlacementId(),
                adHost.getAdBean() == null ? "" : adHost.getAdBean().rid(), 4, adHost.adSource);
        ImageCacheUtils.cacheImagesInOrder(trackInfo, buildSplashList(adBean), new ImageCacheUtils.CacheCallback() {
            @Override
            public void onSuccess() {
                LogConfig.logger.d("自有 splash 图片缓存完成");
                if (adHost.getAdListener() != null) {
                    adHost.getAdListener().onAdLoaded();
                }
            }

            @Override
            public void onFailure(TaErrorCode error) {
                if (adHost.getAdListener() != null) {
                    adHost.getAdListener().onError(error);
                }
            }
        }, true);
    }

    /**
     * The main drawable is marked with request type 3, the same type loadSplash uses only to
     * report a load, and is queued before the icon.
     */
    private List<AdDrawable> buildSplashList(AdBean2 adBean) {
        List<AdDrawable> list = new ArrayList<>();
        adBean.getMainDrawable().requestType = 3;
        list.add(adBean.getMainDrawable());
        list.add(adBean.getIconDrawable());
        return list;
    }

    public void destroy() {
        // The session is removed first, since it was registered on splashView.
        if (null != adHost && null != adHost.adBean) {
            ImpressionManager.getInstance().removeSession(adHost.adBean);
        }
        if (null != splashView && splashView instanceof ImageView
                && ((ImageView) splashView).getDrawable() != null) {
            // Only a bitmap drawable has its bitmap recycled, and only once; any other drawable is
            // simply cleared from the view.
            if (((ImageView) splashView).getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) splashView).getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                ((ImageView) splashView).setImageDrawable(null);
            } else {
                if (splashView != null) {
                    ((ImageView) splashView).setImageDrawable(null);
                }
            }
        }
        LogConfig.logger.d("destroy");
    }

    /**
     * Reports a pre_imp event with render set to 1 for the host's placement and request id, which
     * needs the host bean to be present.
     */
    private void reportPreImpression() {
        TrackData trackData = TrackReporter.buildTrackData(adHost.getPlacementId(), adHost.getAdBean().rid(),
                4, adHost.adSource);
        trackData.add("render", 1);
        TrackReporter.track(adHost.getSdkId(), "pre_imp", trackData);
    }
}
