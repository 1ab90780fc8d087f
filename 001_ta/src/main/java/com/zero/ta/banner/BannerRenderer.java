/*
 * Turns the owner's current ad into a view and handles its clicks and impression tracking.
 * Template markup (adm) and H5 content load into one reused TAdWebView, and image ads into an
 * ImageView whose image is cached first; renderType records which path was taken and drives the
 * tracking codes and click handling. Image ads take clicks through a click listener, while a touch
 * listener saves the touch position. Web ads go through a gesture detector that either handles the
 * click at once or sets openOnNextLoad, so the next navigation the page starts becomes the click.
 * Every click passes through handleClick, which throttles, opens and tracks.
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
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.viewability.MeasureSwitch;
import com.zero.ta.common.request.ImageRequest;
import com.zero.ta.common.request.callback.ImageCallback;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.utils.ImageCacheUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.ta.common.widget.TouchGestureDetector;

public class BannerRenderer {
    /**
     * the ImageView to show image type ad
     */
    private ImageView imageView;
    /**
     * the WebView to render HTML type ad.
     */
    private TAdWebView webView;

    /**
     * Raw screen coordinates of the last touch down or gesture click, sent with the click
     * tracking.
     */
    private int downX = 0, downY = 0;
    /**
     * Handle the next url loading as a click
     */
    private boolean openOnNextLoad = false;
    /**
     * Time of the last handled click, used to filter repeated clicks
     */
    private long lastClickTime;

    /**
     * Whether the click event was processed
     */
    private boolean clickHandled = false;
    /**
     * The ad render type.
     * 1)Template, 2)HTML, 3)Image
     */
    private int renderType = -1;
    /**
     * the ad's owner.
     */
    private BannerAd owner = null;

    /**
     * Set from owner.getAdBean() in renderAd; clicks and tracking use this field rather than
     * asking the owner again.
     */
    private AdInfo2 adBean = null;

    /**
     * Makes onAdLoaded fire once per page: it is reset when a page starts and set when the page
     * finishes or its main frame fails, so a page with an error does not also report loaded.
     */
    private boolean pageLoaded;

    public BannerRenderer(BannerAd owner) {
        this.owner = owner;
    }

    public View renderAd(Context context) {
        // Returns null when there is no ad, and also for an ad with no template, H5 or image
        // content.
        adBean = owner.getAdBean();
        if (adBean == null) {
            return null;
        }
        // A new ad's navigation is not swallowed for a click handled on the ad before.
        clickHandled = false;
        // template
        if (owner.getLoader().isAdmAd(adBean)) {
            // Template ads are checked first, so an ad that is both template and H5 renders as a
            // template; any deferred click still pending from an earlier ad is cleared.
            renderType = 1;
            openOnNextLoad = false;
            LogConfig.logger.d("adm render: " + adBean.adm());
            // The WebView is created once and reused for later ads until destroy drops it.
            if (webView == null) {
                initWebView(context);
            }
            webView.loadDataWithBaseURL(null, adBean.adm(), "text/html", "utf-8", null);
            webView.setOnTouchListener(new GestureTouchListener(webView));
            return webView;
        } else if (owner.getLoader().isH5Ad(adBean)) {
            renderType = 2;
            LogConfig.logger.d("Webview render: " + adBean.h5());
            if (webView == null) {
                initWebView(context);
            }
            // Empty H5 content returns the WebView with nothing loaded and no touch listener
            // attached.
            if (TextUtils.isEmpty(adBean.h5())) {
                LogConfig.logger.w("mAdBean.getH5 is empty");
                return webView;
            }
            // Content starting with http is loaded as a URL; anything else is treated as inline
            // HTML.
            if (adBean.h5().startsWith("http") || adBean.h5().startsWith("https://")) {
                webView.loadUrl(adBean.h5());
            } else {
                LogConfig.logger.d("Load url:=" + adBean.h5());
                webView.loadDataWithBaseURL(null, adBean.h5(), "text/html", "utf-8", null);
            }
            webView.setOnTouchListener(new GestureTouchListener(webView));
            return webView;
        } else if (!TextUtils.isEmpty(adBean.imageUrl())) {
            // An image ad reports onAdLoaded or onError from the cache result; the view's image is
            // set later, in loadImage.
            renderType = 3;
            if (imageView == null) {
                imageView = new ImageView(context);
            }
            LogConfig.logger.d("imageview impression");
            // The cache request carries the unit, request ID and channel so that the caching
            // itself can be tracked.
            ImageCacheUtils.CacheTrackInfo cacheTrackInfo = new ImageCacheUtils.CacheTrackInfo(owner.getPlatformId(),
                    owner.getUnitId(), adBean.rid(), 1, owner.channelName);
            ImageCacheUtils.cacheImageWithResult(cacheTrackInfo, adBean.imageUrl(), 3, new ImageCacheUtils.CacheCallback() {
                @Override
                public void onSuccess() {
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
            // The touch listener returns false, so the click listener still receives the tap after
            // the position is saved.
            imageView.setOnTouchListener(new PositionTouchListener());
            imageView.setOnClickListener(new ClickListener());
            return imageView;
        } else {
            LogConfig.logger.e("Not found the render type");
        }
        return null;
    }

    /**
     * Lays out the rendered ad, loading the image first for image type ads.
     */
    public void loadImage() {
        // Web ads have nothing to fetch; layoutAd receives a null drawable, which it does not read
        // for views that are not ImageViews.
        if (owner.getLoader().isAdmAd(adBean) || owner.getLoader().isH5Ad(adBean)) {
            if (owner.getListener() != null) {
                owner.layoutAd(null);
            }
        } else if (imageView != null) {
            // A new ImageRequest fetches the drawable; on failure the error goes to the listener
            // and nothing is laid out.
            new ImageRequest().setListener(new ImageCallback() {
                @Override
                public void onRequestSuccess(int taskId, AdDrawable adDrawable) {
                    LogConfig.logger.d("bind drawable to imageView success");
                    owner.layoutAd(adDrawable);
                }

                @Override
                protected void onRequestFailure(TaErrorCode errorCode) {
                    LogConfig.logger.d("bind drawable to imageView failed, code: " + errorCode.getErrorCode() + ",message:" + errorCode.getErrorMessage());
                    if (owner.getListener() != null) {
                        owner.getListener().onError(errorCode);
                    }
                }
            }).setUrl(adBean.imageUrl()).start();
        }
    }

    /**
     * Sent only for measurable image ads before the visibility threshold is met, so render is
     * fixed at 1, the image code that trackImpression also uses.
     */
    void trackPreImpression() {
        TrackData trackData = TrackReporter.buildTrackData(
                owner.getUnitId(),
                adBean.rid(),
                1,
                owner.channelName);
        trackData.add("render", 1);
        TrackReporter.track(owner.getPlatformId(), "pre_imp", trackData);
    }

    void trackImpression() {
        TrackData trackData = TrackReporter.buildTrackData(
                owner.getUnitId(),
                adBean.rid(),
                1,
                owner.channelName);
        // renderType maps to the reported code: image 3 becomes 1, HTML 2 stays 2, template 1
        // becomes 3, and -1 becomes 0.
        int render = 0;
        if (renderType == 3) {
            render = 1;
        } else if (renderType == 2) {
            render = 2;
        } else if (renderType == 1) {
            render = 3;
        }
        trackData.add("render", render);
        // measure tells whether the impression came through viewability measurement.
        trackData.add("measure", MeasureSwitch.isMeasurable(adBean) ? 1 : 0);
        owner.getLoader().trackImpression(adBean, trackData);
    }

    /**
     * Create the webView & set the WebViewClient.
     */
    private void initWebView(Context context) {
        webView = new TAdWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogConfig.logger.d("onPageStarted url:=" + url);
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogConfig.logger.d("onPageFinished url:=" + url);
                if (!pageLoaded) {
                    if (owner.getListener() != null) {
                        owner.getListener().onAdLoaded();
                    }
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed sub-resource (an image, a script) leaves the page loaded: only the main
                // frame's error is the ad's.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                // Below Android M the error details are not read, so the code stays 10002 and the
                // message stays empty.
                int errorCode = 10002;
                String errorMsg = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogConfig.logger.d("onReceivedError,errorCode: " + error.getErrorCode() + ",errorMessage:" + error.getDescription());
                    errorCode = error.getErrorCode();
                    errorMsg = error.getDescription() + "";
                }
                if (owner.getListener() != null) {
                    owner.getListener().onError(new TaErrorCode(errorCode, errorMsg));
                }
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogConfig.logger.d("shouldOverrideUrlLoading url:=" + url);
                // After a gesture was handled directly (deep link or non-template ads), every
                // later navigation of that ad is swallowed so the click is not processed a second
                // time.
                if (clickHandled) {
                    // prevent the event processed twice.
                    return true;
                }
                // A deferred template click turns this navigation into the click: the URL goes to
                // handleClick as the click URL, and the WebView does not load it itself.
                if (openOnNextLoad) {
                    handleClick(view, url);
                    openOnNextLoad = false;
                    return true;
                }
                // With no pending click, the WebView follows the navigation itself.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop this variant returns false without checking either flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogConfig.logger.d("shouldOverrideUrlLoading url:=" + request.getUrl().toString());
                    if (clickHandled) {
                        // prevent the event processed twice.
                        return true;
                    }
                    if (openOnNextLoad) {
                        handleClick(view, request.getUrl().toString());
                        openOnNextLoad = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The Click listener
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v, null);
        }
    }

    /**
     * The touch listener to get clicked positions
     */
    private class PositionTouchListener implements View.OnTouchListener {
        /**
         * Records where the finger went down, in screen coordinates; returning false lets the view
         * go on to produce the click.
         */
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
            }
            return false;
        }
    }

    /**
     * Handle click action.
     */
    private void handleClick(View view, String clickUrl) {
        // Any throwable raised while handling the click is logged and swallowed, so it does not
        // reach the view.
        try {
            if (adBean == null) {
                return;
            }

            long clickTime = System.currentTimeMillis();
            // Clicks within 2000 ms of the last handled one are ignored. With lastClickTime
            // 10,000, a click at 11,500 is dropped (1,500 ms later), while one at 12,500 passes
            // and becomes the new lastClickTime.
            if (clickTime - lastClickTime > 2000) { // click filter by interval.
                // The click is opened and onAdClicked fires even when the ad fails the check
                // below; only the click tracking is skipped.
                owner.getLoader().openClick(view.getContext(), clickUrl, adBean);
                // Tracking needs a valid ad that is either reusable or not yet marked clicked on
                // the owner.
                if (owner.isAdValid() && (adBean.reuseAd() || !owner.clicked)) {
                    TrackData trackData = TrackReporter.buildTrackData(owner.getUnitId(), adBean.rid(), 1, owner.channelName);
                    trackData.add("x", downX);
                    trackData.add("y", downY);
                    trackData.add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight());
                    trackData.add("dpi", ScreenUtil.getDensityDpi() + "");
                    owner.getLoader().trackClick(adBean, downX, downY, trackData);
                } else {
                    LogConfig.defaultLogger.e("ad not condition to use");
                }
                if (owner.getListener() != null) {
                    owner.getListener().onAdClicked();
                }
                lastClickTime = clickTime;
            }
        } catch (Throwable t) {
            LogConfig.logger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    private class GestureTouchListener implements View.OnTouchListener {
        private TouchGestureDetector gestureDetector;

        GestureTouchListener(final View clickArea) {
            // The detector receives every touch event of the ad view and calls onUserClick when it
            // recognises a tap.
            gestureDetector = new TouchGestureDetector(CoreUtil.getContext(), clickArea);
            gestureDetector.setUserClickListener(new TouchGestureDetector.GestureCallback() {
                @Override
                public void onUserClick(float x, float y) {
                    downX = (int) x;
                    downY = (int) y;
                    // A template ad without a deep link waits for the page's own navigation, so
                    // the link target becomes the click URL. Any other ad is handled now with a
                    // null URL, and clickHandled then swallows its later navigations.
                    if (TextUtils.isEmpty(adBean.deepLink()) && renderType == 1) {
                        openOnNextLoad = true;
                    } else {
                        handleClick(clickArea, null);
                        clickHandled = true;
                    }
                }
            });
        }

        /**
         * Returns false so the WebView still gets every touch; focus is requested on down and up
         * when the view lacks it.
         */
        public boolean onTouch(View view, MotionEvent event) {
            gestureDetector.dispatchTouch(event);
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

    /**
     * @return the current ad render type,
     * 1)Template, 2)HTML, 3)Image
     */
    protected int getRenderType() {
        // This is -1 until renderAd first takes a branch; an ad with no content leaves the
        // previous value in place.
        return this.renderType;
    }

    /**
     * destroy and release the resources.
     */
    public void destroy() {
        LogConfig.logger.d("Destroy gemini banner ad.");
        // A BitmapDrawable's bitmap is recycled before the drawable is cleared from the view;
        // other drawables are only cleared. The ImageView itself is kept for the next image ad.
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) (imageView.getDrawable());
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
            // The WebView is detached from its parent, then stopped, destroyed and dropped so a
            // later render creates a new one.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        LogConfig.logger.d("destroy");
    }

}
