/*
 * Renders SplashAd's ad and sends image loading, impression and click events back to SplashAd's
 * shared listener. loadSplash fetches the splash image with request type 3 to preload and answer
 * onAdLoaded, or type 1 to build a full-screen ImageView, register impression measurement and call
 * attachAdView. showSelfAd caches a native ad's two images and reports loaded or failed. Touch and
 * click listeners on the view throttle clicks before onAdClicked, and destroy drops the impression
 * session and recycles a displayed bitmap.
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
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.bean.AdBitmap;
import com.zero.ta.common.bean.AdImages;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.impression.ImpressionManager;
import com.zero.ta.common.impression.MeasureSession.ImpressionListener;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.impression.ViewabilityConfig;
import com.zero.ta.common.request.AdRequest;
import com.zero.ta.common.callback.BitmapCallback;
import com.zero.ta.common.track.TrackUtils;
import com.zero.ta.common.util.AdUtils;
import com.zero.ta.common.util.AdUtils.CacheCallback;
import com.zero.ta.common.util.AdUtils.CacheKey;
import com.zero.ta.common.util.BitmapUtils;
import com.zero.ta.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashAdView {
    /**
     * Created on the first type 1 success and reused by later ones.
     */
    private View adView;
    private float touchDownX = -1;
    private float touchDownY = -1;
    private SplashAd splashAd = null;
    /**
     * Time of the last accepted click; 0 at first, so the first click always passes.
     */
    private long lastClickTime;
    private String imageUrl = null;

    public SplashAdView(SplashAd ad) {
        splashAd = ad;
    }

    public View getView() {
        return adView;
    }

    // Ignores clicks that follow the last accepted one within 2 seconds
    private void handleClick(View view) {
        // Only accepted clicks move lastClickTime. Example: clicks at 0, 1500 and 2600 ms after an
        // accepted one give accepted, ignored (1500 ≤ 2000), accepted (2600 > 2000).
        try {
            long current = System.currentTimeMillis();
            if ((current - lastClickTime) > 2000) {
                if (splashAd.getAdListener() != null) {
                    splashAd.getAdListener().onAdClicked();
                }
                lastClickTime = current;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without any callback when no ad is stored or the splash image URL is empty.
     */
    public void loadSplash(final int adType) {
        if (splashAd.getAdBean() == null) {
            return;
        }
        imageUrl = splashAd.getAdBean().splashImage();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        AdRequest request = new AdRequest();
        request.setType(adType).setCallback(new BitmapCallback() {
            @Override
            public void onRequestSuccess(int requestCode, AdBitmap adBitmap) {
                // Type 3 ignores the bitmap and only signals that the image is loaded.
                if (adType == 3) {
                    if (splashAd.getAdListener() != null) {
                        splashAd.getAdListener().onAdLoaded();
                    }
                } else if (adType == 1) {
                    if (adBitmap == null) return;
                    if (adView == null) {
                        adView = new ImageView(splashAd.getContext());
                    }
                    // With measurement on, onAdShow waits for the impression session's callback,
                    // and attaching only sends pre_imp. With it off, attaching the view fires
                    // onAdShow directly.
                    final boolean measured = MeasureSwitch.isEnabled(splashAd.adBean, splashAd.mediationConfig);
                    if (splashAd != null && splashAd.adBean != null && measured) {
                        ViewabilityConfig config = ViewabilityConfig
                                .create(splashAd.adBean, splashAd.mediationConfig);
                        ImpressionManager.getInstance()
                                .createSession(splashAd.adBean, config)
                                .register(adView, null, impressionListener);
                    }
                    // The listener removes itself on detach, so a later re-attach does not fire
                    // onAdShow or pre_imp again.
                    adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            if (splashAd.getAdListener() != null && !measured) {
                                splashAd.getAdListener().onAdShow();
                            } else {
                                trackPreImpression();
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            if (adView != null) {
                                adView.removeOnAttachStateChangeListener(this);
                            }
                        }
                    });
                    adView.setOnTouchListener(new SplashTouchListener());
                    adView.setOnClickListener(new SplashClickListener());
                    if (adView instanceof ImageView) {
                        ((ImageView) adView).setScaleType(ImageView.ScaleType.FIT_XY);
                        // A mime of 1 needs a BitmapDrawable. Its bitmap is passed to
                        // BitmapUtils.scale with the bitmap width divided by the window width, so
                        // a 2160-pixel bitmap on a 1080-pixel window gives factor 2.0. Other mime
                        // values let AdBitmap display itself.
                        if (adBitmap.getMime() == 1) {
                            if (adBitmap.getDrawable() == null) {
                                Logger.main.w("bitmap is null");
                                // A missing drawable becomes error 9013 through onRequestFailure,
                                // which makes SplashAd report a failed fill and clear its
                                // container, and returns before attachAdView.
                                onRequestFailure(new TaErrorCode(9013, "bitmap is null"));
                                return;
                            }
                            int winWidth = ScreenUtil.getWinWidth();
                            Bitmap bitmap = ((BitmapDrawable) adBitmap.getDrawable()).getBitmap();
                            if (bitmap != null) {
                                float factor = bitmap.getWidth() / (float) winWidth;
                                bitmap = BitmapUtils.scale(bitmap, factor);
                                if (bitmap != null) {
                                    ((ImageView) adView).setImageBitmap(bitmap);
                                }
                            }
                        } else {
                            adBitmap.display((ImageView) adView);
                        }
                    }
                    // Called last, so the view already has its image, listeners and impression
                    // session when it is attached.
                    splashAd.attachAdView();
                }
            }

            @Override
            protected void onRequestFailure(TaErrorCode error) {
                Logger.main.e(error.getErrorMessage());
                if (splashAd.getAdListener() != null) {
                    splashAd.getAdListener().onError(error);
                }
            }
        }).setUrl(imageUrl).execute();
    }

    /**
     * On the measured path, this is the only source of onAdShow; it fires when the impression
     * session reports.
     */
    private ImpressionListener impressionListener = new ImpressionListener() {
        public void handleImpression(AdData data) {
            Logger.main.d("view has impression");
            if (splashAd.getAdListener() != null) {
                splashAd.getAdListener().onAdShow();
            }
        }

        @Override
        public void onImpression(Object data) {
            handleImpression((AdData) data);
        }
    };

    /**
     * The cache key uses the stored ad's rid, or an empty id when there is none. A completed cache
     * fires onAdLoaded and a failure fires onError with the cache's code.
     */
    public void showSelfAd(AdImages image) {
        if (image == null) {
            return;
        }
        Logger.main.d("自有 splash 加载成功");
        AdUtils.cache(new CacheKey(splashAd.getPositionId(), splashAd.getPlacementId(), splashAd
                        .getAdBean() == null ? "" : splashAd.getAdBean().rid(), 4, splashAd.configVersion),
                buildAdList(image), new CacheCallback() {
                    @Override
                    public void onCacheSuccess() {
                        Logger.main.d("自有 splash 图片缓存完成");
                        if (splashAd.getAdListener() != null) {
                            splashAd.getAdListener().onAdLoaded();
                        }
                    }

                    @Override
                    public void onCacheFailure(TaErrorCode code) {
                        if (splashAd.getAdListener() != null) {
                            splashAd.getAdListener().onError(code);
                        }
                    }
                }, true);
    }

    private List<AdBitmap> buildAdList(AdImages image) {
        List<AdBitmap> list = new ArrayList<>();
        // The first image is marked displayType 3 before caching. The list holds the first and
        // then the second image.
        image.getFirstImage().displayType = 3;
        list.add(image.getFirstImage());
        list.add(image.getSecondImage());
        return list;
    }

    /**
     * Records raw press coordinates and returns false, so the click listener still receives the
     * tap.
     */
    private class SplashTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    private class SplashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handleClick(view);
        }
    }

    /**
     * Removes the ad's impression session, then recycles a not yet recycled bitmap from a
     * BitmapDrawable and clears the image. Other drawables are only cleared.
     */
    public void destroy() {
        if (splashAd != null && splashAd.adBean != null) {
            ImpressionManager.getInstance().remove(splashAd.adBean);
        }
        if (adView != null && adView instanceof ImageView &&
                ((ImageView) adView).getDrawable() != null) {
            if (((ImageView) adView).getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable) ((ImageView) adView).getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                ((ImageView) adView).setImageDrawable(null);
            } else {
                if (adView != null) {
                    ((ImageView) adView).setImageDrawable(null);
                }
            }
        }
        Logger.main.d("destroy");
    }

    /**
     * Sent instead of onAdShow when measurement is on, marking that the view was attached with
     * render 1.
     */
    private void trackPreImpression() {
        TrackData data = TrackUtils.create(
                splashAd.getPlacementId(), splashAd.getAdBean().rid(),
                4, splashAd.configVersion);
        data.add("render", 1);
        TrackUtils.report(splashAd.getPositionId(), "pre_imp", data);
    }
}
