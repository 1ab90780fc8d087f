/*
 * Full-screen interstitial that renders an InterstitialBean passed as the "InterstitialBean"
 * extra. It uses one of two paths: it moves the shared PlatformAd.webView into its own layout
 * (bean render type 3), or it downloads and shows an image (bean render type 1). Show,
 * pre-impression, click, close and error are reported only as broadcasts limited to this app's
 * package. Each broadcast action is the bean's broadcast prefix followed by a TrackAction
 * constant. For images the show is sent either at once or later by ImpressionManager when
 * viewability thresholds are met. An OM session tracker watches the ad view and lists the close
 * button as a friendly obstruction.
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
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iab.omid.library.transsion.adsession.FriendlyObstructionPurpose;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.bean.AdBitmap;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.constant.TrackAction;
import com.zero.ta.common.impression.ImpressionManager;
import com.zero.ta.common.impression.MeasureSession;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.impression.ViewabilityConfig;
import com.zero.ta.common.omsdk.OmSessionTracker;
import com.zero.ta.common.request.AdRequest;
import com.zero.ta.common.callback.BitmapCallback;
import com.zero.ta.common.util.ImageUtil;
import com.zero.ta.common.util.Logger;
import com.zero.ta.common.widget.GestureHelper;
import com.zero.ta.platform.PlatformAd;
import com.zero.ta.sdk.R;

import java.util.Collections;

public class TAdActivity extends Activity {


    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;
    /**
     * Last touch point, sent as point_x and point_y with each click. The image path stores raw
     * screen coordinates; the web path stores the coordinates GestureHelper reports.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Starts at 0, so the first click always passes the 2000 ms gate in handleClick.
     */
    private long lastClickTime;
    private ImageView adImageView;
    /**
     * Set by a tap on a web ad that has no deep link. The next navigation the WebView attempts is
     * then reported as the click and blocked.
     */
    private boolean pendingClick = false;
    /**
     * Set once a deep-link tap has been reported; from then on every navigation in the WebView is
     * blocked.
     */
    private boolean clickHandled = false;

    private InterstitialBean interstitialBean = null;

    /**
     * The activity's own code, not the bean's: bean type 3 sets it to 1 and bean type 1 sets it to
     * 3. Any other bean type leaves -1, so nothing renders, but tracking still starts on
     * imageContainer.
     */
    private int renderType = -1; //1:html,3:img

    /**
     * Plain identity object used as the ImpressionManager session key, so onDestroy can unregister
     * exactly this activity's session.
     */
    private Object sessionKey = new Object();

    private OmSessionTracker viewabilityTracker = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad_layout);
        ImageView closeImage = (ImageView) findViewById(R.id.close_image);
        closeImage.setOnClickListener(closeListener);
        imageContainer = (RelativeLayout) findViewById(R.id.interstitial_imageview);
        webContainer = (RelativeLayout) findViewById(R.id.interstitial_webview);
        adImageView = (ImageView) findViewById(R.id.interstitial_img);

        // The tracker is created before the bean check, so onDestroy's tracker cleanup runs even
        // when the activity finishes early here.
        viewabilityTracker = OmSessionTracker.create();
        if (getIntent() != null) {
            interstitialBean = (InterstitialBean) getIntent().getSerializableExtra("InterstitialBean");
        }

        if (interstitialBean == null) {
            finish();
            return;
        }

        if (interstitialBean.getRenderType() == 3) {

            // The web path depends on a WebView built and stored elsewhere in PlatformAd; without
            // one there is nothing to show.
            if (PlatformAd.webView == null) {
                finish();
                return;
            }

            renderType = 1;
            imageContainer.setVisibility(View.GONE);
            Logger.LOG.d("start adm render");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            PlatformAd.webView.setLayoutParams(params);

            // A View can have only one parent, and addView would throw if the shared WebView were
            // still attached to an earlier layout.
            if (PlatformAd.webView.getParent() != null) {
                ((ViewGroup) PlatformAd.webView.getParent()).removeView(PlatformAd.webView);
            }

            webContainer.addView(PlatformAd.webView);
            PlatformAd.webView.setVisibility(View.VISIBLE);
            setupWebView();
            PlatformAd.webView.setOnTouchListener(new GestureTouchListener(PlatformAd.webView));
            // The web path counts the show at once, with no viewability thresholds.
            onAdShow();

        } else if (interstitialBean.getRenderType() == 1) {
            // When thresholds are met, the image view is registered for impression measurement
            // before its image has loaded, and the show is deferred to impressionListener.
            boolean thresholdsMet = MeasureSwitch.checkThresholds(interstitialBean.minImpressionTime,
                    interstitialBean.minVisiblePercent, interstitialBean.minVisiblePx);
            if (thresholdsMet) {
                ViewabilityConfig viewabilityConfig = new ViewabilityConfig(interstitialBean.minImpressionTime,
                        interstitialBean.minVisiblePercent, interstitialBean.minVisiblePx);
                ImpressionManager.getInstance().startSession(sessionKey, viewabilityConfig).register(adImageView, null, impressionListener);
            }

            renderType = 3;
            webContainer.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest().setType(1).setListener(new BitmapCallback() {
                @Override
                protected void onRequestFailure(TaErrorCode errorCode) {

                    sendErrorBroadcast(errorCode.getErrorCode(), errorCode.getErrorMessage());
                    finish();
                }

                @Override
                public void onRequestSuccess(int requestCode, AdBitmap bitmap) {
                    if (bitmap != null && !bitmap.isEmpty()) {
                        ViewGroup.LayoutParams para = adImageView.getLayoutParams();
                        // Width is the screen width. Height keeps the image's aspect ratio: for a
                        // 1080 px screen and a 600x300 image, 1080*300/600 = 540. Multiplying
                        // before dividing keeps integer precision. Mime code 2 uses WRAP_CONTENT
                        // instead, and a zero width leaves the height as laid out.
                        para.width = ScreenUtil.getWinWidth();
                        if (bitmap.getMime() == 2) {
                            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adImageView.setLayoutParams(para);
                        } else {
                            int picWidth = ImageUtil.getWidth(bitmap.getDrawable(), 0);
                            if (picWidth > 0) {
                                int picHeight = ImageUtil.getHeight(bitmap.getDrawable(), 0);
                                para.height = para.width * picHeight / picWidth;
                            }
                            adImageView.setLayoutParams(para);
                        }

                        bitmap.bindView(adImageView);
                        // Without thresholds the show is sent as soon as the image is bound. With
                        // them, only pre-impression is sent now, and show follows from
                        // impressionListener.
                        if (!thresholdsMet) {
                            onAdShow();
                        } else {
                            trackPreImpression();
                        }
                        // The touch listener returns false, so the click listener set next still
                        // receives the tap and can read the position just stored.
                        adImageView.setOnTouchListener(new TouchPositionListener());
                        adImageView.setOnClickListener(new ImageClickListener());
                    } else {
                        // An empty or missing bitmap is reported with the request code as the
                        // error code, and the activity closes.
                        sendErrorBroadcast(requestCode, "bitmap is null");
                        finish();
                    }
                }
            }).setUrl(interstitialBean.getRenderContent());
            Logger.LOG.d("use image to show ad adm is:= " + interstitialBean.getRenderContent());
            adRequest.request();
        }

        // The tracked view is the WebView on the web path and the image container otherwise. Both
        // have the close button as their one friendly obstruction.
        if (renderType == 1 && viewabilityTracker != null) {
            viewabilityTracker.startTracking(PlatformAd.webView, Collections.singletonList(closeImage), FriendlyObstructionPurpose.CLOSE_AD, interstitialBean.vendorList);
        } else if (viewabilityTracker != null) {//image type
            viewabilityTracker.startTracking(imageContainer, Collections.singletonList(closeImage), FriendlyObstructionPurpose.CLOSE_AD, interstitialBean.vendorList);
        }
    }

    /**
     * Called by the impression session once the image meets its thresholds; it sends the deferred
     * show.
     */
    private MeasureSession.ImpressionListener impressionListener = new MeasureSession.ImpressionListener<Object>() {
        @Override
        public void onImpression(Object o) {
            Logger.LOG.d("view has impression");
            onAdShow();
        }
    };

    private class GestureTouchListener implements View.OnTouchListener {
        GestureHelper gestureHelper;

        GestureTouchListener(final View targetView) {
            gestureHelper = new GestureHelper(CoreUtil.getContext(), targetView);

            // With a deep link, the click is reported at once without a URL, and clickHandled then
            // blocks every later navigation. Without one, the click waits so the URL the page
            // navigates to can be reported with it.
            gestureHelper.setGestureListener(new GestureHelper.GestureListener() {
                @Override
                public void onTap(float x, float y) {
                    touchX = (int) x;
                    touchY = (int) y;
                    if (!TextUtils.isEmpty(interstitialBean.getDpl())) {
                        handleClick(targetView, null);
                        clickHandled = true;
                    } else {
                        pendingClick = true;
                    }
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is fed to GestureHelper, and returning false lets the WebView still
            // handle the touch. That way the page's own links fire the navigations that
            // setupWebView intercepts.
            gestureHelper.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    private void setupWebView() {
        // Cleared so that no tap from before this client existed is taken as the click for the
        // first navigation.
        pendingClick = false;
        PlatformAd.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (clickHandled) {
                    return true;
                }
                if (pendingClick) {
                    Logger.LOG.d("shouldOverrideUrlLoading url:=" + url);
                    TAdActivity.this.handleClick(view, url);
                    pendingClick = false;
                    return true;
                }
                // With no preceding tap, the page's own loads and redirects proceed normally.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop this overload never blocks; the String overload above covers
                // those platforms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && clickHandled) {
                    return true;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pendingClick) {
                    Logger.LOG.d("shouldOverrideUrlLoading url:=" + (request == null ? "" : request.getUrl() == null ? "" : request.getUrl().toString()));
                    TAdActivity.this.handleClick(view, request == null ? "" : request.getUrl() == null ? "" : request.getUrl().toString());
                    pendingClick = false;
                    return true;
                }

                return false;
            }
        });
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag makes handleClick report close instead of click for this view.
            view.setTag("ad_close");
            handleClick(view, null);
            // finish runs here even when handleClick dropped the event inside the 2000 ms window.
            // The close button therefore always closes, but the close may go unreported.
            finish();
        }
    };

    protected class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TAdActivity.this.handleClick(view, null);
        }
    }

    protected class TouchPositionListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    break;
            }
            return false;
        }
    }

    private void trackPreImpression() {
        Logger.LOG.d("track = onPreImpression");
        Intent intent = new Intent();
        sendTrackBroadcast(TrackAction.ACTION_PRE_IMPRESSION, intent);
    }

    private void onAdShow() {
        Logger.LOG.d("track = onAdShow");
        Intent intent = new Intent();
        sendTrackBroadcast(TrackAction.ACTION_SHOW, intent);
    }

    private void sendErrorBroadcast(int errorCode, String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("error_code", errorCode);
        sendTrackBroadcast(TrackAction.ACTION_ERROR, intent);
    }

    private void handleClick(View view, String url) {
        try {
            Logger.LOG.d("asyncAction");
            long cur = System.currentTimeMillis();
            // Example: a click at 10000 ms after an accepted one at 8500 ms is 1500 ms apart,
            // which is at most 2000, so it is ignored and lastClickTime stays at 8500.
            if (cur - lastClickTime > 2000) {
                if ((view != null && view.getTag() instanceof String && "ad_close".equals(view.getTag()))) {
                    sendTrackBroadcast(TrackAction.ACTION_CLOSE, null);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("point_x", touchX);
                    intent.putExtra("point_y", touchY);
                    // Both branches send ACTION_CLICK with the touch point; the clicked URL is
                    // added only when non-empty.
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("ad_clicked_url", url);
                        sendTrackBroadcast(TrackAction.ACTION_CLICK, intent);
                    } else {
                        sendTrackBroadcast(TrackAction.ACTION_CLICK, intent);
                    }
                }
                lastClickTime = cur;
            }
        } catch (Throwable e) {
            Logger.LOG.d(e.getLocalizedMessage());
        }
    }

    private void sendTrackBroadcast(String action, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // bean must be non-null here, which onCreate ensures before any path that reaches this
        // method. setPackage keeps the broadcast inside this app.
        intent.setAction(interstitialBean.getBroadCastPrefix() + action);
        intent.setPackage(getPackageName());
        Logger.LOG.d("sendBroadcast action: " + intent.getAction());
        sendBroadcast(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    protected void onPause() {
        super.onPause();
        // Zero animations on pause suppress the transition when the ad leaves the screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewabilityTracker != null) {
            viewabilityTracker.onDestroy();
        }

        ImpressionManager.getInstance().unregister(sessionKey);

        // Only a BitmapDrawable has its bitmap recycled; any other drawable is just detached from
        // the view.
        if (adImageView != null && adImageView.getDrawable() != null) {
            if (adImageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) adImageView.getDrawable();
                if (bd != null) {
                    Bitmap bitmap = bd.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                adImageView.setImageDrawable(null);
            } else if (adImageView.getDrawable() instanceof Drawable) {
                adImageView.setImageDrawable(null);
            }
        }

        if (webContainer != null) {
            // Detaches the shared WebView so it is not held by this destroyed activity's layout,
            // and drops the listener and client that point back at this activity.
            if (PlatformAd.webView != null && PlatformAd.webView.getParent() == webContainer) {
                PlatformAd.webView.setOnTouchListener(null);
                PlatformAd.webView.setWebViewClient(new WebViewClient());
            }
            webContainer.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.LOG.d("sendBroadcast(TAG_CLOSE);");
        // Back reports close directly, bypassing handleClick and its 2000 ms gate.
        sendTrackBroadcast(TrackAction.ACTION_CLOSE, null);
        super.onBackPressed();
    }
}
