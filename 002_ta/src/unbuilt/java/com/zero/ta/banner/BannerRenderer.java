/*
 * Builds and drives the view for one BannerAd. createView reads the banner's current ad and picks
 * a render type: markup goes into a reused web view, and an image URL into a reused ImageView
 * whose image is preloaded. bindImage then calls back into BannerAd.renderAd, either directly or
 * with a fetched bitmap, and the report methods send impression events tagged with that type. Taps
 * on either view end in handleClick, with the click position and the pendingClick and
 * deepLinkOpened flags shared between the touch listeners, the WebViewClient and handleClick.
 */
package com.zero.ta.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.bean.AdBitmap;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.request.AdRequest;
import com.zero.ta.common.callback.BitmapCallback;
import com.zero.ta.common.track.TrackUtils;
import com.zero.ta.common.util.AdUtils;
import com.zero.ta.common.util.Logger;
import com.zero.ta.common.widget.GestureHelper;
import com.zero.ta.common.widget.TAdWebView;

public class BannerRenderer {

    private BannerAd bannerAd = null;

    /**
     * Copy of the banner's ad taken in createView; later calls here use this copy even if the
     * banner loads another.
     */
    private AdData adData = null;

    /**
     * Both views are created on first use and kept across renders; destroy drops the web view, so
     * the next markup render builds a new one.
     */
    private ImageView imageView;
    private TAdWebView webView;

    /**
     * Last tap position: raw screen coordinates on the ImageView, and the coordinates
     * GestureHelper reports on the web view; both are sent with the click report.
     */
    private int clickX = 0;
    private int clickY = 0;

    // the next page navigation in the web view is handled as an ad click
    private boolean pendingClick = false;

    // set once a tap was handled directly; every later page navigation of this render is blocked
    private boolean deepLinkOpened = false;

    /**
     * Starts at 0, so against the epoch-millisecond clock the first click always passes the 2000
     * ms check.
     */
    private long lastClickTime;

    // 1: adm rendered in a web view, 3: image
    private int renderType = -1;

    public BannerRenderer(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * Markup is checked first, so an ad with both markup and an image URL renders in the web view.
     * Returns null when there is no ad or neither kind applies, and renderType then keeps its
     * previous value.
     */
    public View createView(Context context) {
        adData = bannerAd.getAdData();
        if (adData != null) {
            if (bannerAd.getAdLoader().isAdmAd(adData)) {
                renderType = 1;
                // Reset so that a tap from an earlier render cannot turn the first navigation of
                // the new markup into a click or block its navigations.
                pendingClick = false;
                deepLinkOpened = false;
                Logger.LOG.d("start adm render");
                if (webView == null) {
                    initWebView(context);
                }
                webView.loadDataWithBaseURL(null, adData.adm(), "text/html", "utf-8", null);
                // A fresh listener is set on each render, bound to the current web view.
                webView.setOnTouchListener(new WebTouchListener(webView));
                return webView;
            } else if (!TextUtils.isEmpty(adData.imageUrl())) {
                renderType = 3;
                if (imageView == null) {
                    imageView = new ImageView(context);
                }
                Logger.LOG.d("imageview impression");
                // The listener's loaded or error callback follows the preload result; the
                // ImageView itself stays empty until bindImage fetches the bitmap.
                AdUtils.preloadImage(new AdUtils.TrackInfo(bannerAd.getTrackId(), bannerAd.getSlotId(), adData
                        .rid(), 1, bannerAd.requestSource),
                        adData.imageUrl(), 3,
                        new AdUtils.ImageCallback() {
                            @Override
                            public void onSuccess() {
                                if(bannerAd.getAdListener() != null) {
                                    bannerAd.getAdListener().onAdLoaded();
                                }
                            }

                            @Override
                            public void onFailure(TaErrorCode taErrorCode) {
                                if(bannerAd.getAdListener() != null) {
                                    bannerAd.getAdListener().onError(taErrorCode);
                                }
                            }
                        });
                // TouchTracker only records the down position and returns false, so the click
                // listener still fires.
                imageView.setOnTouchListener(new TouchTracker());
                imageView.setOnClickListener(new ClickListener());
                return imageView;
            } else {
                Logger.LOG.e("Not found the render type");
            }
        }
        return null;
    }

    /**
     * Markup and template ads need no bitmap and render straight away; an image ad is fetched by
     * URL and rendered on success, while a failure is only logged and the ad is not shown.
     */
    public void bindImage() {
        if (bannerAd.getAdLoader().isAdmAd(adData) || bannerAd.getAdLoader().isTemplateAd(adData)) {
            bannerAd.renderAd(null);
        } else {
            if (imageView != null) {
                new AdRequest().setCallback(new BitmapCallback() {
                    @Override
                    public void onRequestSuccess(int requestCode, AdBitmap adBitmap) {
                        Logger.LOG.d("bind drawable to imageView success");
                        bannerAd.renderAd(adBitmap);
                    }

                    @Override
                    protected void onRequestFailure(TaErrorCode taErrorCode) {
                        Logger.LOG.d("bind drawable to imageView failed, code: "
                                + taErrorCode.getErrorCode()
                                + ",message:"
                                + taErrorCode.getErrorMessage());
                    }
                }).setUrl(adData.imageUrl()).execute();
            }
        }
    }

    /**
     * Called only for image ads, so render is fixed at 1.
     */
    void reportPreImpression() {
        TrackData trackData = TrackUtils.createTrackData(bannerAd.getSlotId(), adData.rid(), 1,
                bannerAd.requestSource);
        trackData.add("render", 1);
        TrackUtils.trackEvent(bannerAd.getTrackId(), "pre_imp", trackData);
    }

    void reportImpression() {
        TrackData trackData = TrackUtils.createTrackData(bannerAd.getSlotId(), adData.rid(), 1,
                bannerAd.requestSource);
        // Render codes differ from renderType: image (3) is sent as 1, markup (1) as 3, and
        // anything else as 0.
        int render = 0;
        if (renderType == 3) {
            render = 1;
        } else if (renderType == 1) {
            render = 3;
        }
        trackData.add("render", render);
        trackData.add("measure", MeasureSwitch.isEnabled(adData, bannerAd.mediationConfig) ?
                1 : 0);
        bannerAd.getAdLoader().trackImpression(adData, trackData);
    }

    private class TouchTracker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickX = (int) event.getRawX();
                    clickY = (int) event.getRawY();
                    break;
            }
            return false;
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleClick(v, null);
        }
    }

    private class WebTouchListener implements View.OnTouchListener {
        private GestureHelper gestureHelper;

        WebTouchListener(final View target) {
            gestureHelper = new GestureHelper(CoreUtil.getContext(), target);
            gestureHelper.setListener(new GestureHelper.GestureListener() {
                // A tap on a deep-link ad, or on a render that is not markup, is a click at once,
                // and deepLinkOpened then blocks every later navigation. Otherwise the tap only
                // arms pendingClick, so the navigation it triggers in the page becomes the click
                // and carries that URL.
                @Override
                public void onTap(float x, float y) {
                    clickX = (int) x;
                    clickY = (int) y;
                    if (!TextUtils.isEmpty(adData.deepLink())
                            || renderType != 1) {
                        handleClick(target, null);
                        deepLinkOpened = true;
                    } else {
                        pendingClick = true;
                    }
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every event goes to GestureHelper first; returning false lets the web view still
            // handle the touch, which the pending-click path needs for the page to navigate.
            gestureHelper.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    protected int getRenderType() {
        return renderType;
    }

    /**
     * Makes onAdLoaded fire once per page load: it is cleared when a page starts and set after the
     * first finish. An error also sets it, so a finish after an error is not reported as loaded.
     */
    private boolean pageLoaded;

    private void initWebView(Context context) {
        webView = new TAdWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.LOG.d("onPageStarted url:=" + url);
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.LOG.d("onPageFinished url:=" + url);
                if (!pageLoaded) {
                    if (bannerAd.getAdListener() != null) {
                        bannerAd.getAdListener().onAdLoaded();
                    }
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Below Android M the error object is not read, and the listener gets this default
                // code with an empty message.
                int errorCode = 10002;
                String errorMsg = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.LOG.d("onReceivedError,errorCode: " + error.getErrorCode()
                            + ",errorMessage:" + error.getDescription());
                    errorCode = error.getErrorCode();
                    errorMsg = "" + error.getDescription();
                }
                if (bannerAd.getAdListener() != null) {
                    bannerAd.getAdListener().onError(new TaErrorCode(errorCode, errorMsg));
                }
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.LOG.d("shouldOverrideUrlLoading url:=" + url);
                // deepLinkOpened takes priority over pendingClick; an armed click takes this one
                // navigation, cancels it by returning true and is disarmed. With neither flag set,
                // the web view loads the URL itself.
                if (deepLinkOpened) {
                    return true;
                } else if (pendingClick) {
                    handleClick(view, url);
                    pendingClick = false;
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same rule as the String overload; below Lollipop every navigation proceeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.LOG.d("shouldOverrideUrlLoading url:=" + request.getUrl().toString());
                    if (deepLinkOpened) {
                        return true;
                    } else if (pendingClick) {
                        handleClick(view, request.getUrl().toString());
                        pendingClick = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clicks within 2000 ms of the last handled one are dropped, and only handled clicks move
     * lastClickTime: after a click handled at time t, clicks at t+1500 and t+2100 are dropped and
     * handled in turn. url is null for direct taps and holds the page URL for a pending web click.
     */
    private void handleClick(View view, String url) {
        try {
            if (adData != null) {
                long currentTime = System.currentTimeMillis();
                boolean isHandleClick = currentTime - lastClickTime > 2000L;
                if(isHandleClick) {
                    bannerAd.getAdLoader()
                            .handleClick(view.getContext(),
                                    url,
                                    adData);
                    // The loader handles every click that passes the time check, but the click is
                    // only tracked while the ad is valid and either reusable or not yet used;
                    // onAdClicked fires either way.
                    if (bannerAd.isAdValid()
                            && (adData.reuseAd() || !bannerAd.adUsed)) {
                        TrackData trackData = TrackUtils.createTrackData(bannerAd.getSlotId(), adData.rid(),
                                1, bannerAd.requestSource);
                        trackData.add("x", clickX);
                        trackData.add("y", clickY);
                        // Sent as "width*height", e.g. "1080*2340".
                        trackData.add("screen", ScreenUtil.getWinWidth() + "*"
                                + ScreenUtil.getWinHeight());
                        trackData.add("dpi", ScreenUtil.getDensityDpi() + "");
                        bannerAd.getAdLoader()
                                .trackClick(adData, clickX, clickY, trackData);
                    } else {
                        Logger.USAGE_LOG.e("ad not condition to use");
                    }
                    //click callback
                    if (bannerAd.getAdListener() != null) {
                        bannerAd.getAdListener().onAdClicked();
                    }
                    lastClickTime = currentTime;
                }
            }
        } catch (Throwable e) {
            // Any failure in click handling, including one from the loader, is logged and
            // swallowed.
            Logger.LOG.e(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Recycles the bitmap only when the ImageView holds a BitmapDrawable; other drawables are just
     * cleared. The web view is stopped, destroyed, detached and set to null, while the ImageView
     * is kept.
     */
    public void destroy() {
        Logger.LOG.d("Destroy gemini banner ad.");
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else if (imageView.getDrawable() instanceof Drawable) {
                imageView.setImageDrawable(null);
            }
        }
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView = null;
        }
        Logger.LOG.d("destroy");
    }
}
