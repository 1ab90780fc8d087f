/*
 * Shows an ad's media in a FrameLayout. setMediaView binds an AdDrawable to a full-size cover
 * image; for mime 3 it also paints a background, centres a MediaPlay icon and builds a
 * JavaScript-enabled web view. startVideoPlay then swaps every child for that web view, which
 * loads a page URL built from the AdBean, the AdChoices URL and the background colour. The page
 * calls startPlay to set videoPlayed; until then, a main-frame load error destroys the web view
 * and shows an error icon and message at the same height.
 */
package com.zero.ta.api.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.adx.config.AdxConfig;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.NativeBean;
import com.zero.adx.web.video.VideoPageParams;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.ta.sdk.R;

public class MediaView extends FrameLayout {

    private ImageView coverImage = null;
    private MediaPlay videoPlayIcon = null;
    private TAdWebView webView = null;

    private String backgroundColor;
    private int mime;
    /**
     * Only configure sets this, and its one caller passes 1.
     */
    private int loadMode;
    /**
     * Set by page JavaScript through startPlay; once it is true, web view errors no longer replace
     * the content.
     */
    private boolean videoPlayed;
    /**
     * Result of AdDrawable.attachView on the cover image; a null drawable leaves it unchanged.
     */
    private boolean attached;

    public MediaView(@NonNull Context context) {
        this(context,null);

    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before startVideoPlay, because this is where the web view gets created.
     */
    private void configure(int mime, int loadMode, String backgroundColor) {
        this.mime = mime;
        this.loadMode = loadMode;
        this.backgroundColor = validateBackgroundColor(backgroundColor);

        this.refreshViews();
    }
    public MediaPlay getVideoPlayIcon() {
        return this.videoPlayIcon;
    }

    /**
     * Each child is created once and added only if it is absent, so repeated calls do not stack
     * copies, and the cover returns after startVideoPlay has cleared it.
     */
    private void refreshViews() {
        if (this.coverImage == null) {
            this.coverImage = new ImageView(this.getContext());
        }

        if (this.indexOfChild(this.coverImage) < 0) {
            this.addView(this.coverImage, this.createCenteredParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The cover was just given layout params by addView, so with mime 2 it keeps full width
        // and wraps its height.
        if (this.mime == 2) {
            if (this.coverImage.getLayoutParams() != null) {
                this.coverImage.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
        } else if (this.mime == 3) {
            // parseColor throws on strings such as "#12" that pass validateBackgroundColor, so
            // black is the fallback.
            try {
                this.setBackgroundColor(Color.parseColor(this.backgroundColor));
            } catch (Throwable e) {
                this.setBackgroundColor(Color.parseColor("#000000"));
            }

            if (this.videoPlayIcon == null) {
                this.videoPlayIcon = new MediaPlay(this.getContext());
            }

            if (this.indexOfChild(this.videoPlayIcon) < 0) {
                this.addView(this.videoPlayIcon, this.createCenteredParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }

            this.videoPlayIcon.setBackgroundResource(R.drawable.ad_play);
            // Any value other than 1 or 2 becomes 1, which builds the web view right away.
            if (this.loadMode != 1 && this.loadMode != 2) {
                this.loadMode = 1;
            }

            if (this.loadMode == 1) {
                this.initWebView();
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // The web view is built only when absent, so refreshes keep the same instance and its
        // registered interface.
        if (this.webView == null) {
            this.webView = new TAdWebView(this.getContext());
            this.webView.setTag("image_webview");
            this.webView.setWebViewClient(new MediaView.VideoWebViewClient());
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // Page JavaScript reaches startPlay under the name VideoLoadInterface.
            this.webView.addJavascriptInterface(new MediaView.VideoLoadInterface(), "VideoLoadInterface");
        }

    }
    private class VideoLoadInterface {
        private VideoLoadInterface() {
        }

        /**
         * WebView calls this on a background thread; it only sets a flag, which handleWebViewError
         * reads later.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void startPlay() {
            if (MediaView.this.mime == 3) {
                MediaView.this.videoPlayed = true;

            }
        }
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     * With load mode 1 and a null colour passed to configure, a mime 3 background is always black.
     */
    public void setMediaView(AdDrawable drawable, ImageView.ScaleType scaleType){
        if (drawable == null){
            return;
        }
        this.configure(drawable.getMime(), 1, null);
        this.attached = drawable.attachView(this.coverImage);
        this.coverImage.setScaleType(scaleType);
    }

    /**
     * Needs a prepared web view and a video with a non-empty url, or it only logs; the video
     * object is cast to NativeBean.Video.
     */
    public void startVideoPlay(AdBean adInfo, String adChoiceUrl) {
        if (this.webView != null && adInfo != null && adInfo.getVideo() != null
                && !TextUtils.isEmpty(((NativeBean.Video) adInfo.getVideo()).url)) {
            if (this.loadMode == 2) {
                this.initWebView();
            }

            String url = AdxConfig.getVideoBaseUrl() + VideoPageParams.build(adInfo, adChoiceUrl, this.backgroundColor);
            LogConfig.logger.d("startVideoPlay=" + url);
            this.webView.loadUrl(url);
            // The height is read before removeAllViews so the web view keeps the cover's laid-out
            // height, e.g. 480 px stays 480 px instead of collapsing.
            int height = this.getHeight();
            this.removeAllViews();
            this.addView(this.webView, this.createCenteredParams(LayoutParams.MATCH_PARENT, height));
        } else {
            LogConfig.logger.d("adBean or video object is null");
        }

    }

    private class VideoWebViewClient extends WebViewClient {
        private VideoWebViewClient() {
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            handleWebViewError(webView);
        }

        @Override
        @RequiresApi(
                api = Build.VERSION_CODES.M
        )
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // A failed sub-resource leaves the page playing: only the main frame's error counts.
            if (request == null || request.isForMainFrame()) {
                handleWebViewError(webView);
            }
        }
    }

    /**
     * Ignored once playback has started; the current height is written into the layout params so
     * swapping the children does not resize the ad, and with no layout params the children stay in
     * place.
     */
    private void handleWebViewError(WebView webView) {
        if (webView != null && !this.videoPlayed) {
            webView.destroy();
            // The destroyed view is dropped, so the next ad's setMediaView builds a new one.
            this.webView = null;
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params != null) {
                params.height = this.getHeight();
                this.removeAllViews();
                this.setLayoutParams(params);
                this.showErrorView();
            }

        }

    }

    /**
     * The error icon sits above the white message text in a vertical layout centred in the view.
     */
    private void showErrorView() {
        FrameLayout.LayoutParams params = this.createCenteredParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        ImageView playError = new ImageView(this.getContext());
        playError.setBackgroundResource(R.drawable.ad_error);
        TextView errorText = new TextView(this.getContext());
        errorText.setText(R.string.ad_video_error);
        errorText.setTextColor(Color.WHITE);
        layout.addView(playError, this.createCenteredParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.addView(errorText, this.createCenteredParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(layout, params);

    }

    /**
     * Gravity.CENTER centers both horizontally and vertically.
     */
    private FrameLayout.LayoutParams createCenteredParams(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Only null or strings of length 0 or 1 are replaced; anything longer, valid or not, is
     * returned for parseColor to check.
     */
    private String validateBackgroundColor(String color) {
        return color != null && color.length() > 1 ? color : "#000000";
    }

    public int getMime() {
        return this.mime;
    }

    /**
     * Clearing the reference lets a later setMediaView with mime 3 build a new web view.
     */
    public void destroy() {
        this.removeAllViews();
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

    }
}
