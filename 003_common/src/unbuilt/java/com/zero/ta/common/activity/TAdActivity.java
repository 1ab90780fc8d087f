/*
 * Shows one interstitial ad, described by an InterstitialBean read from the starting intent, in
 * one of three ways. It loads ADM markup into a web view, loads H5 content into a web view as a
 * URL or as markup, or downloads an image and shows it. Each outcome is reported by broadcast:
 * show, error, click and close. Each broadcast action is the bean's broadcast prefix followed by a
 * ComConstant action. Touch listeners record the tap position in pointX and pointY, which the
 * click broadcast carries. In the web views, a click is a page navigation that follows a tap
 * recognised by the gesture detector; that navigation is blocked and reported instead of loaded.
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
import com.zero.ta.common.R;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.DrawableUtil;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.ta.common.widget.ViewGestureDetector;

public class TAdActivity extends Activity {
    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;
    private ImageView interstitialImage;
    private TAdWebView webView;

    /**
     * Last tap position, sent as POINT_X and POINT_Y with a click; the image path stores raw
     * screen coordinates on ACTION_DOWN, the web path stores the coordinates passed to the gesture
     * detector's click callback.
     */
    private int pointX = 0;
    private int pointY = 0;
    /**
     * Set only by the gesture detector's click callback; the next URL load is then treated as an
     * ad click and cancelled, and the flag is cleared.
     */
    private boolean userClicked = false;
    /**
     * Keeps the show broadcast to one per web view; also set after a main-frame error so a later
     * onPageFinished does not report a show.
     */
    private boolean adShown = false;

    /**
     * Time in milliseconds of the last handled click or close; it starts at 0, so the first action
     * always passes the 2000 ms check.
     */
    private long lastActionTime;

    private InterstitialBean interstitialBean = null;
    private DownLoadRequest downLoadRequest = null;

    /**
     * Extra keys that receivers of the click and error broadcasts read.
     */
    public static final String POINT_X = "point_x";
    public static final String POINT_Y = "point_y";
    public static final String LANDING_URL = "ad_clicked_url";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad_layout);
        ((ImageView) findViewById(R.id.close_image)).setOnClickListener(closeClickListener);

        imageContainer = (RelativeLayout) findViewById(R.id.interstitial_imageview);
        webContainer = (RelativeLayout) findViewById(R.id.interstitial_webview);
        interstitialImage = (ImageView) findViewById(R.id.interstitial_img);

        if (getIntent() != null) {
            interstitialBean = (InterstitialBean) getIntent().getSerializableExtra("InterstitialBean");
        }

        // Without a bean there is nothing to render, and no broadcast prefix to report with, so
        // the screen closes at once.
        if (interstitialBean == null) {
            finish();
            return;
        }
        // ADM content is HTML markup, loaded with a null base URL; the image container is hidden
        // so only the web view shows.
        if (interstitialBean.getRenderType() == ComConstant.RenderType.ADM) {
            imageContainer.setVisibility(View.GONE);
            AdLogUtil.LOG.d("adm render: " + interstitialBean.getRenderContent());
            initWebView();
            webView.loadDataWithBaseURL(null, interstitialBean.getRenderContent(), "text/html", "utf-8", null);
            webView.setOnTouchListener(new WebViewTouchListener(webView));
        } else if ((interstitialBean.getRenderType() == ComConstant.RenderType.H5) && !TextUtils.isEmpty(interstitialBean.getRenderContent())) {
            imageContainer.setVisibility(View.GONE);
            AdLogUtil.LOG.d("Webview render: " + interstitialBean.getRenderContent());
            initWebView();
            // H5 content with an http or https prefix is fetched as a page; anything else is
            // treated as inline HTML.
            if (interstitialBean.getRenderContent().startsWith("http://") || interstitialBean.getRenderContent().startsWith("https://")) {
                webView.loadUrl(interstitialBean.getRenderContent());
            } else {
                webView.loadDataWithBaseURL(null, interstitialBean.getRenderContent(), "text/html", "utf-8", null);
            }
            webView.setOnTouchListener(new WebViewTouchListener(webView));
        } else if (interstitialBean.getRenderType() == ComConstant.RenderType.IMAGEVIEW) {
            // The image path hides the web container and shows the ad only once the download
            // succeeds.
            webContainer.setVisibility(View.GONE);
            final DrawableResponseListener listener = new DrawableResponseListener() {
                @Override
                protected void onRequestError(TaErrorCode errorCode) {
                    sendErrorBroadcast(errorCode.getErrorCode(), errorCode.getErrorMessage());
                    finish();
                }

                @Override
                public void onRequestSuccess(int responseCode, Drawable drawable) {
                    // A successful request with no drawable is reported as an error, using the
                    // HTTP response code as the error code.
                    if (drawable == null) {
                        sendErrorBroadcast(responseCode, "bitmap is null");
                        finish();
                        return;
                    }

                    //设置图片显示长宽
                    ViewGroup.LayoutParams params = interstitialImage.getLayoutParams();
                    // The image fills the screen width and keeps its aspect ratio: for a 1080 px
                    // screen and a 540 x 900 image, height = 900 * 1080 / 540 = 1800. When the
                    // drawable reports no width, the height stays as the layout set it.
                    params.width = ScreenUtil.getWinWidth();
                    int width = DrawableUtil.getDrawableWidth(drawable, 0);
                    if (width > 0) {
                        int h = DrawableUtil.getDrawableHeight(drawable, 0);
                        params.height = h * params.width / width;
                    }
                    AdLogUtil.LOG.d("WRAP_CONTENT");
                    interstitialImage.setLayoutParams(params);
                    interstitialImage.setImageDrawable(drawable);
                    // The show broadcast goes out only after the image is in place.
                    onAdShow();

                    // The listeners are attached only after the image is set, so taps before the
                    // download finishes report nothing; the touch listener returns false, so the
                    // click listener still fires.
                    interstitialImage.setOnTouchListener(new TAdOnTouchListener());
                    interstitialImage.setOnClickListener(new TAdOnClickListener());
                }
            };

            // The download runs through DownLoadRequest, and its result arrives in the listener
            // above; the request is kept so onDestroy can cancel it.
            downLoadRequest = new DownLoadRequest().setListener(listener).setUrl(interstitialBean.getRenderContent());
            AdLogUtil.LOG.d("use image to show ad adm is:= " + interstitialBean.getRenderContent());
            downLoadRequest.netRequestPreExecute();
        }
    }

    /**
     * Passes every touch to the gesture detector, which decides whether it was a tap and sets
     * userClicked; returning false lets the web view handle the touch as usual.
     */
    private class WebViewTouchListener implements View.OnTouchListener {
        private ViewGestureDetector gestureDetector;

        WebViewTouchListener(View view) {
            gestureDetector = new ViewGestureDetector(CoreUtil.getContext(), view);
            gestureDetector.setUserClickListener(new ViewGestureDetector.UserClickListener() {
                @Override
                public void onUserClick(float x, float y) {
                    pointX = (int) x;
                    pointY = (int) y;
                    userClicked = true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //处理触摸屏幕时间。
            gestureDetector.sendTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Touching the page moves focus to the web view if it does not already have
                    // it.
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Clears any earlier tap so a navigation made before the user touches the page is not taken
     * for a click.
     */
    private void initWebView() {
        userClicked = false;
        webView = (TAdWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdLogUtil.LOG.d("onPageStarted url:=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AdLogUtil.LOG.d("onPageFinished url:=" + url);
                // onPageFinished can run several times for one ad, for example after redirects, so
                // the flag keeps the show broadcast to the first call.
                if (!adShown) {
                    onAdShow();
                    adShown = true;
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
                // Below API 23 the error object's code and description are not read, so the error
                // is reported as code 10000 with an empty message.
                int errorCode = 10000;
                String errorMessage = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AdLogUtil.LOG.d("onReceivedError ,errorCode:" + error.getErrorCode() + ",errorMessage:" + error.getDescription());
                    errorCode = error.getErrorCode();
                    // Appending "" turns the CharSequence description into a String.
                    errorMessage = error.getDescription() + "";
                }
                sendErrorBroadcast(errorCode, errorMessage);
                adShown = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AdLogUtil.LOG.d("shouldOverrideUrlLoading url:=" + url);
                // Only a navigation that follows a recognised tap is a click: the load is
                // cancelled by returning true. ADM ads pass the target URL as the landing URL,
                // while H5 ads pass null, so their click broadcast has no LANDING_URL. Navigations
                // without a tap, such as redirects, load normally.
                if (userClicked) {
                    handleAdClick(view, interstitialBean.getRenderType() == ComConstant.RenderType.ADM ? url : null);
                    userClicked = false;
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 21 this request-based callback always returns false, so the web view
                // loads the URL itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AdLogUtil.LOG.d("shouldOverrideUrlLoading url:=" + request.getUrl().toString());
                    if (userClicked) {
                        handleAdClick(view, interstitialBean.getRenderType() == ComConstant.RenderType.ADM ? request.getUrl().toString() : null);
                        userClicked = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The "close" tag makes handleAdClick send the close broadcast instead of a click; finish()
     * still runs when the 2-second check swallows the broadcast.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setTag("close");
            handleAdClick(view, null);
            finish();
        }
    };

    private void onAdShow() {
        sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_SHOW, new Intent());
    }

    private void sendErrorBroadcast(int errorCode, String errorMessage) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_MSG, errorMessage);
        intent.putExtra(ERROR_CODE, errorCode);
        sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_ERROR, intent);
    }

    /**
     * Ignores any action within 2000 ms of the last handled one. For example, a click at t = 5000
     * is handled, one at t = 6500 is dropped, and one at t = 7100 is handled. A dropped action
     * does not move lastActionTime. Any exception is logged and swallowed.
     */
    private void handleAdClick(View view, String adUrl) {
        try {
            AdLogUtil.LOG.d("asyncAction");
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastActionTime > 2000L) {
                if (view.getTag() instanceof String && ("close".equals(view.getTag()))) {
                    sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_CLOSE, null);

                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(POINT_X, pointX);
                    intent.putExtra(POINT_Y, pointY);
                    // Both branches send a click; they differ only in whether the LANDING_URL
                    // extra is present.
                    if (!TextUtils.isEmpty(adUrl)) {
                        intent.putExtra(LANDING_URL, adUrl);
                        sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_CLICK, intent);
                    } else {
                        sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_CLICK, intent);
                    }
                }
                lastActionTime = currentTime;
            }
        } catch (Exception exception) {
            AdLogUtil.LOG.d(exception.getLocalizedMessage());
        }
    }

    /**
     * A null intent is replaced with an empty one. The action is always prefix + action, so only
     * receivers registered for that prefixed action get it.
     */
    private void sendBroadcastAction(String action, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(interstitialBean.getBroadCastPrefix() + action);
        AdLogUtil.LOG.d("sendBroadcast action: " + intent.getAction());
        sendBroadcast(intent);
    }

    protected class TAdOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            handleAdClick(view, null);
        }
    }

    protected class TAdOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Records raw screen coordinates on ACTION_DOWN; returning false lets the click
            // listener still fire.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pointX = (int) motionEvent.getRawX();
                    pointY = (int) motionEvent.getRawY();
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
        // Removes the transition animation when the screen leaves.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running when the screen closes must not show the ad on it afterwards.
        if (downLoadRequest != null) {
            downLoadRequest.cancelRequest();
        }

        // Only a BitmapDrawable has a bitmap to recycle; any other drawable is simply detached
        // from the view.
        if (interstitialImage != null && interstitialImage.getDrawable() != null) {
            if (interstitialImage.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) interstitialImage.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap recycleBitmap = bitmapDrawable.getBitmap();
                    if (recycleBitmap != null && !recycleBitmap.isRecycled()) {
                        recycleBitmap.recycle();
                    }
                }
                interstitialImage.setImageDrawable(null);
            } else if (interstitialImage.getDrawable() instanceof Drawable) {
                interstitialImage.setImageDrawable(null);
            }
        }

        //释放资源
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            ((ViewGroup) webView.getParent()).removeView(webView);

            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        AdLogUtil.LOG.d("sendBroadcast(TAG_CLOSE);");
        sendBroadcastAction(ComConstant.ACTION_INTERSTITIAL_CLOSE, null);
        super.onBackPressed();
    }
}
