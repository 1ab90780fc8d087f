/*
 * Shows one full-screen ad described by an InterstitialBean that arrives in the launching Intent.
 * Depending on the bean's render type, it loads HTML markup or a URL into a WebView, or downloads
 * an image into an ImageView. Every event (pre-impression, show, click, close, error) leaves the
 * screen as a broadcast whose action is the bean's broadcast prefix plus a suffix. For images with
 * valid viewability thresholds, a measure session holds back the show event until the view counts
 * as seen. In web modes, a detected tap either reports a deep-link click at once or marks the next
 * navigation as the click. onDestroy releases the session, image request, bitmap and WebView.
 */
package com.zero.ta.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.constant.TrackSuffixes;
import com.zero.ta.common.viewability.ImpressionManager;
import com.zero.ta.common.viewability.MeasureConfig;
import com.zero.ta.common.viewability.MeasureSession;
import com.zero.ta.common.viewability.MeasureSwitch;
import com.zero.ta.common.request.ImageRequest;
import com.zero.ta.common.request.callback.ImageCallback;
import com.zero.ta.common.utils.DrawableUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.ta.common.widget.TouchGestureDetector;
import com.zero.ta.sdk.R;

public class TAdActivity extends Activity {
    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;
    private ImageView adImageView;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the 2000 ms gate in handleClick.
     */
    private long lastClickTime;
    private TAdWebView webView;
    /**
     * Coordinates sent with each click as point_x and point_y. In image mode they are raw screen
     * coordinates from ACTION_DOWN; in web modes they come from the gesture detector's tap.
     */
    private int clickX = 0, clickY = 0;
    // a tap without deep link turns the next navigation into a click
    private boolean pendingNavigate = false;
    // a tap with deep link was already reported, further navigation is blocked
    private boolean deepLinkOpened = false;
    /**
     * Set by the first onPageFinished or by a main-frame error. After an error it also stops a
     * later onPageFinished from reporting show.
     */
    private boolean pageLoaded = false;
    private InterstitialBean adBean = null;

    /**
     * Render type 3 maps to 1, type 2 to 2 and type 1 to 3; it stays -1 when no branch in onCreate
     * matches.
     */
    private int renderMode   = -1;
    /**
     * Identity key for this screen's session in ImpressionManager. onDestroy removes by this key
     * whether or not a session was created.
     */
    private Object  impressionKey = new Object();
    private ImageRequest imageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad_layout);
        ImageView closeImage = findViewById(R.id.close_image);
        closeImage.setOnClickListener(closeListener);
        imageContainer = findViewById(R.id.interstitial_imageview);
        webContainer = findViewById(R.id.interstitial_webview);
        adImageView = findViewById(R.id.interstitial_img);
        if (getIntent() != null) {
            adBean = (InterstitialBean) getIntent().getSerializableExtra("InterstitialBean");
        }
        // Without a bean the screen closes before any listener is set, because dispatchBroadcast
        // needs the bean's prefix.
        if (adBean == null) {
            finish();
            return;
        }
        if (adBean.getRenderType() == 3) {
            renderMode = 1;
            imageContainer.setVisibility(View.GONE);
            LogConfig.logger.d("adm render: " + adBean.getRenderContent());
            setupWebView();
            webView.loadDataWithBaseURL(null, adBean.getRenderContent(), "text/html", "utf-8", null);
            webView.setOnTouchListener(new WebViewTouchListener(webView));
        } else if (adBean.getRenderType() == 2
                && !TextUtils.isEmpty(adBean.getRenderContent())) {
            renderMode = 2;
            imageContainer.setVisibility(View.GONE);
            LogConfig.logger.d("Webview render: " + adBean.getRenderContent());
            setupWebView();
            // Content that begins with "http" is loaded as a page URL; anything else is treated as
            // HTML markup with no base URL.
            if (adBean.getRenderContent().startsWith("http")
                    || adBean.getRenderContent().startsWith("https://")) {
                webView.loadUrl(adBean.getRenderContent());
            } else {
                webView.loadDataWithBaseURL(null, adBean.getRenderContent(), "text/html", "utf-8", null);
            }
            webView.setOnTouchListener(new WebViewTouchListener(webView));
        } else if (adBean.getRenderType() == 1) {
            // Decides where the show event comes from: true hands it to the impression session,
            // false reports it as soon as the image is attached.
            boolean measurable = MeasureSwitch.hasValidThresholds(adBean.minImpressionTime, adBean.minVisiblePercent, adBean.minVisiblePx);
            if (measurable) {
                MeasureConfig config = new MeasureConfig();
                config.minImpressionTime = adBean.minImpressionTime;
                config.minVisiblePercent = adBean.minVisiblePercent;
                config.minVisiblePx = adBean.minVisiblePx;
                // The session is registered before the image arrives; its listener calls onAdShow
                // once the view meets the thresholds.
                MeasureSession session = ImpressionManager.getInstance().createSession(impressionKey, config);
                session.registerView(adImageView, null, impressionListener);
            }

            renderMode = 3;
            webContainer.setVisibility(View.GONE);
            imageRequest = new ImageRequest()
                    .setRequestType(1)
                    .setListener(new ImageCallback(){
                        @Override
                        protected void onRequestFailure(TaErrorCode errorCode) {
                            sendError(errorCode.getErrorCode(), errorCode.getErrorMessage());
                            TAdActivity.this.finish();
                        }
                        @Override
                        public void onRequestSuccess(int requestId, AdDrawable adDrawable) {
                            if (adDrawable != null && !adDrawable.isEmpty()) {
                                ViewGroup.LayoutParams params = adImageView.getLayoutParams();
                                // The image spans the window width. For mime 2 the height wraps;
                                // otherwise it keeps the drawable's aspect ratio, e.g. 600x300 on
                                // a 1080 px window gives 300*1080/600 = 540. Multiplying before
                                // dividing keeps integer precision. A width of 0 leaves the
                                // layout's height unchanged.
                                params.width = ScreenUtil.getWinWidth();
                                if (adDrawable.getMime() == 2) {
                                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    adImageView.setLayoutParams(params);
                                } else {
                                    int drawableWidth = DrawableUtils.getDrawableWidth(adDrawable.getDrawable(), 0);
                                    if (drawableWidth > 0) {
                                        params.height = DrawableUtils.getDrawableHeight(adDrawable.getDrawable(), 0) * params.width / drawableWidth;
                                    }
                                    adImageView.setLayoutParams(params);
                                }
                                adDrawable.attachView(adImageView);
                                // Not measurable: show is reported now. Measurable: a
                                // pre-impression goes out now, and show waits for the session.
                                if (!measurable) {
                                    onAdShow();
                                } else {
                                    sendPreImpression();
                                }
                                // Click handling is attached only once an image is shown, so taps
                                // during loading report nothing.
                                adImageView.setOnTouchListener(new TouchPositionListener());
                                adImageView.setOnClickListener(new ClickListener());
                            } else {
                                sendError(requestId, "bitmap is null");
                                TAdActivity.this.finish();
                            }
                        }
                    }).setUrl(adBean.getRenderContent());
            LogConfig.logger.d("use image to show ad adm is:= " + adBean.getRenderContent());
            imageRequest.start();
        }
    }

    /**
     * Field initializers run at construction, so this listener exists before onCreate passes it to
     * the session.
     */
    private MeasureSession.Listener impressionListener = new MeasureSession.Listener<Object>() {
        @Override
        public void onImpression(Object tag) {
            LogConfig.logger.d("view has impression");
            onAdShow();
        }
    };

    /**
     * Feeds WebView touches to a gesture detector that turns a tap into either a direct deep-link
     * click or an armed navigation flag.
     */
    private class WebViewTouchListener implements View.OnTouchListener {
        private TouchGestureDetector gestureHelper;
        WebViewTouchListener(View adView) {
            gestureHelper = new TouchGestureDetector(CoreUtil.getContext(), adView);
            gestureHelper.setUserClickListener(new TouchGestureDetector.GestureCallback() {
                @Override
                public void onUserClick(float x, float y) {
                    clickX = (int) x;
                    clickY = (int) y;
                    // With a deep link, the click is reported immediately without a URL, and
                    // deepLinkOpened then cancels every later navigation in the WebView.
                    if (!TextUtils.isEmpty(adBean.getDpl())) {
                        handleClick(adView, null);
                        deepLinkOpened = true;
                    } else {
                        pendingNavigate = true;
                    }
                }
            });
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event reaches the detector first. Returning false leaves scrolling and links
            // to the WebView, and focus is requested on down and up.
            gestureHelper.dispatchTouch(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
                default:
                    break;
            }
            return false;
        }
    }

    private void setupWebView() {
        // A fresh WebView setup starts with no tap pending.
        pendingNavigate = false;
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogConfig.logger.d("onPageStarted url:=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
               LogConfig.logger.d("onPageFinished url:=" + url);
                // onPageFinished runs for each page the ad loads, and can run more than once for
                // one page; the flag keeps the show event to one report.
                if (!pageLoaded) {
                    onAdShow();
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed sub-resource (an image, a script) leaves the page rendered: only the main
                // frame's error is the ad's.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                // 10002 and an empty message are kept below API 23, or when the error object is
                // null.
                int errorCode = 10002;
                String errorMsg = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (null != error) {
                       LogConfig.logger.d( "onReceivedError ,errorCode:" + error.getErrorCode() + ",errorMessage:" + error.getDescription());
                        errorCode = error.getErrorCode();
                        errorMsg = error.getDescription()+"";
                    }
                }
                sendError(errorCode, errorMsg);
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load. After a deep-link click the page can no longer
                // navigate anywhere.
                if (deepLinkOpened) {
                    return true;
                }
                if (pendingNavigate) {
                   LogConfig.logger.d("shouldOverrideUrlLoading url:=" + url);
                    // Only render type 3 passes the URL, so its click broadcast carries
                    // ad_clicked_url. Clearing the flag limits each tap to one reported
                    // navigation; navigations without a tap load normally.
                    handleClick(view, (adBean.getRenderType() == 3)? url : null);
                    pendingNavigate = false;
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop this overload always returns false and lets the load proceed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (deepLinkOpened) {
                        return true;
                    }
                    if (pendingNavigate) {
                        LogConfig.logger.d("shouldOverrideUrlLoading url:=" + ((null != request) ? ((null != request.getUrl()) ? request.getUrl().toString() : "") : ""));
                        // As in the other overload, only HTML markup ads pass the URL along.
                        handleClick(view, (adBean.getRenderType() == 3 && null != request && null != request.getUrl()) ? request.getUrl().toString() : null);
                        pendingNavigate = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The "ad_close" tag makes handleClick send a close broadcast instead of a click.
            // finish runs even if handleClick dropped the event within the 2000 ms window.
            view.setTag("ad_close");
            handleClick(view, null);
            finish();
        }
    };

    private void sendPreImpression() {
        LogConfig.logger.d("track = onPreImpression");
        Intent intent = new Intent();
        dispatchBroadcast(TrackSuffixes.preImpSuffix, intent);
    }

    private void onAdShow() {
        LogConfig.logger.d("track = onAdShow");
        Intent intent = new Intent();
        dispatchBroadcast(TrackSuffixes.showSuffix, intent);
    }

    /**
     * The error code and message travel as the extras error_code and error_msg on the error
     * broadcast.
     */
    private void sendError(int errCode, String errMsg) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", errMsg);
        intent.putExtra("error_code", errCode);
        dispatchBroadcast(TrackSuffixes.errorSuffix, intent);
    }

    /**
     * Drops any call within 2000 ms of the last accepted one, e.g. a click at 1000 ms followed by
     * one at 2500 ms: the gap of 1500 is not over 2000, so the second is ignored. A view tagged
     * "ad_close" sends close and finishes; any other view sends a click with the stored
     * coordinates and, when present, the URL. Any Throwable is logged and swallowed.
     */
    private void handleClick(View v, String adClickUrl) {
        try {
            LogConfig.logger.d("asyncAction");
            long clickTime = System.currentTimeMillis();
            if ((clickTime - lastClickTime) > 2000L) {
                if ((v.getTag() instanceof String) && "ad_close".equals(v.getTag())) {
                    dispatchBroadcast(TrackSuffixes.closeSuffix, null);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    Intent it = new Intent();
                    it.putExtra("point_x", clickX);
                    it.putExtra("point_y", clickY);
                    if (!TextUtils.isEmpty(adClickUrl)) {
                        it.putExtra("ad_clicked_url", adClickUrl);
                        dispatchBroadcast(TrackSuffixes.clickSuffix, it);
                    }else {
                        dispatchBroadcast(TrackSuffixes.clickSuffix, it);
                    }
                }
                // Close and click share this timestamp, so a close right after a click is not
                // broadcast.
                lastClickTime = clickTime;
            }
        } catch (Throwable e) {
            LogConfig.logger.d(e.getLocalizedMessage());
        }
    }

    /**
     * The action is built as prefix + suffix; a null intent is replaced by an empty one, so close
     * needs no extras.
     */
    private void dispatchBroadcast(String suffix, Intent it) {
        if (it == null) {
            it = new Intent();
        }
        it.setAction(adBean.getBroadCastPrefix()+suffix);
        LogConfig.logger.d("sendBroadcast action: " + it.getAction());
        sendBroadcast(it);
    }

    protected class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v, null);
        }
    }

    /**
     * Records where a finger went down on the image. Returning false lets the click listener fire
     * afterwards.
     */
    protected class TouchPositionListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickX = (int) event.getRawX();
                    clickY = (int) event.getRawY();
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation when the screen is paused.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImpressionManager.getInstance().removeSession(impressionKey);
        // An image still on its way reaches no closed screen.
        if (imageRequest != null) {
            imageRequest.clearListener();
        }
        // A BitmapDrawable's bitmap is recycled before the view drops the drawable; other
        // drawables are only detached.
        if (adImageView != null && adImageView.getDrawable() != null) {
            if (adImageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) adImageView.getDrawable();
                if (null != bitmapDrawable) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                adImageView.setImageDrawable(null);
            } else if (adImageView.getDrawable() instanceof Drawable) {
                adImageView.setImageDrawable(null);
            }
        }
        if (webView != null) {
            // The WebView is detached before it is stopped and destroyed, then the field is cleared.
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();

            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
       LogConfig.logger.d("sendBroadcast(TAG_CLOSE);");
        // Back sends close directly, skipping the click gate, before the default handling finishes
        // the screen.
        dispatchBroadcast(TrackSuffixes.closeSuffix, null);
        super.onBackPressed();
    }

}
