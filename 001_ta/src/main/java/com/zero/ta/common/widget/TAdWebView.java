/*
 * A WebView that configures itself at construction with a transparent background, JavaScript on,
 * zoom support, overview layout and, where the platform allows, media playback without a user tap.
 * Each constructor chains to the three-argument one, so this setup runs however the view is
 * created.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TAdWebView extends WebView {

    public TAdWebView(Context context) {
        this(context, null);
    }

    public TAdWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TAdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureWebView();
    }

    private void configureWebView() {
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setSupportZoom(true);
        // With the wide viewport off and overview mode on, the page is laid out at the view's own
        // width.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        // The override only forwards to the default handler, so progress changes have no extra
        // effect here.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
