package com.zero.ta.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.transsion.core.CoreUtil;
import com.zero.ta.common.R;
import com.zero.ta.common.util.AdLogUtil;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Shows the ad's landing page, 默认打开落地页
 * store and other non-http links are handed to other apps, 打开其他应用
 */
public class TAdExposureActivity extends Activity {
    /**
     * Stays null on the store path, which is why onDestroy checks it.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private boolean ignorePageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tad_exposure_activity);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        loadContent();
    }

    private void loadContent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url != null && url.startsWith("https://play.google.com/store/apps/")) {
            url = url.replaceAll("https://play.google.com/store/apps/", "market://");
            openMarketApp(url);
            return;
        }
        // Store links never create a web view; the screen finishes whether or not the store starts.
        if(url != null && url.startsWith("market://")) {
            openMarketApp(url);
            return;
        }

        webView = (WebView) findViewById(R.id.wv_webview);
        // JavaScript, pop-up windows, DOM storage and the app cache are turned on, and wide view
        // port with overview mode fits the page to the screen width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears when a new load reports lower progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility())
                        progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AdLogUtil.LOG.d("shouldOverrideUrlLoading url=" + url);
                return goToNext(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                        AdLogUtil.LOG.e("shouldOverrideUrlLoading url=" + request.getUrl().toString());
                        return goToNext(view, request.getUrl().toString());
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!ignorePageFinished) {
                    AdLogUtil.LOG.d("onPageFinished:" + webView.getUrl());
                    if (null != progressBar && View.GONE != progressBar.getVisibility()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                ignorePageFinished = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AdLogUtil.LOG.d("sslerror " + error.getPrimaryError());
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.loadUrl(url);
    }

    /*
     * 打开marketUrl中提到的url网址商店
     * */
    private void openMarketApp(String marketUrl) {
        // If the store cannot start, this screen still closes rather than stay open and empty.
        try {
            // The intent targets the store package only and gets FLAG_ACTIVITY_NEW_TASK because it
            // is started from the application context.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            marketIntent.setPackage("com.android.vending");
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CoreUtil.getContext().startActivity(marketIntent);
            finish();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Always returns true, so the web view never navigates by itself: http and https URLs are
     * loaded again through loadUrl, and other schemes are handed to other apps.
     */
    public boolean goToNext(WebView view, String url) {
        Log.d("TAG", "webview get redirect url is:" + url);
        if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                Intent intent;
                // The parsed intent loses its explicit component and selector and gains the
                // browsable category, so only activities that accept browsable links can receive
                // it. queryIntentActivities stops a start with no receiver, and this screen stays
                // open.
                if (url.startsWith("intent://")) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    List<ResolveInfo> resolves = CoreUtil.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (resolves.size() > 0) {
                        CoreUtil.getContext().startActivity(intent);
                    }
                } else {
                    // Non-intent schemes go to the store package and the screen finishes; if
                    // nothing there can take the link, the exception is logged and the screen
                    // stays open.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CoreUtil.getContext().startActivity(intent);
                    finish();
                }
            } catch (URISyntaxException ex) {
            } catch (Exception ex) {
                AdLogUtil.LOG.e("No App to open receive the intent");
            }

        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent before being destroyed.
        if (null != webView) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (null != webView) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
