package com.zero.stub;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the page loading of a device's web engine, which Robolectric's WebView lacks: a
 * WebView with a WebViewClient reports each page it is given as loaded (onPageStarted,
 * onPageFinished, posted to the main looper), through Robolectric's own
 * performSuccessfulPageLoadClientCallbacks. It renders nothing and follows no links. A test takes
 * it with @Config(shadows = PageLoadingWebViewShadow.class).
 */
@Implements(WebView.class)
public class PageLoadingWebViewShadow extends ShadowWebView {

    /**
     * Turned on as soon as a client is set, so each page loaded afterwards reports its start and
     * finish to that client.
     */
    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        performSuccessfulPageLoadClientCallbacks();
    }
}
