package com.zero.ta.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.sdk.R;

import java.net.URISyntaxException;

public class TAdExposureActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * When true, the next onPageFinished leaves the progress bar untouched. In this code it is
     * only ever reset to false, after each finished page.
     */
    private boolean skipProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tad_exposure_activity);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        initWebView();
    }


    private void initWebView() {
        // A missing extra gives null, which fails both store checks and reaches loadUrl unchanged.
        String url = this.getIntent().getStringExtra("url");

        if (url != null && url.startsWith("https://play.google.com/store/apps/")) {
            openMarket(url.replaceAll("https://play.google.com/store/apps/", "market://"));
            return;
        } else if (url != null && url.startsWith("market://")) {
            openMarket(url);
            return;
        }

        // The WebView is only looked up on this path, so after a store hand-off it stays null;
        // onKeyDown and onDestroy check for that.
        webView = (WebView) findViewById(R.id.wv_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value under 100 shows the bar again only if it is hidden. A redirect that
                // starts after a page completes therefore brings the bar back.
                if (newProgress == 100) {
                    //load finish
                    progressBar.setVisibility(View.GONE);
                } else if (View.GONE == progressBar.getVisibility()) {
                    //start
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogConfig.logger.d("shouldOverrideUrlLoading url=" + url);
                // handleUrl always returns true, so the WebView never navigates on its own;
                // http(s) pages are loaded by handleUrl calling loadUrl itself.
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //handle all url
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A request with no usable URL is swallowed by returning true, so nothing
                    // loads.
                    if (request == null || request.getUrl() == null || TextUtils.isEmpty(request.getUrl().toString())) {
                        return true;
                    } else {
                        LogConfig.logger.e("shouldOverrideUrlLoading url=" + request.getUrl().toString());
                        return handleUrl(view, request.getUrl().toString());
                    }
                }

                // Below Lollipop this overload blocks everything; on those platforms the framework
                // calls the String overload above instead.
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!skipProgress) {
                    LogConfig.logger.d("onPageFinished:" + (webView == null ? "" : webView.getUrl()));
                    if (null != progressBar && progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                skipProgress = false;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // A page with an untrusted certificate is never loaded: the dialog tells the user,
                // and its button aborts the load and closes the activity.
                LogConfig.logger.d("sslerror " + error.getPrimaryError());
                AlertDialog.Builder alert = new AlertDialog.Builder(TAdExposureActivity.this);
                alert.setMessage(R.string.web_ssl_error);
                alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        finish();
                    }
                });
                final AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
        webView.loadUrl(url);

    }

    private void openMarket(String appUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            // Pinned to the Play Store package; if that app is missing, the activity closes
            // rather than stay open, blank.
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The context comes from CoreUtil rather than this activity, and starting an activity
            // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is set just above.
            CoreUtil.getContext().startActivity(intent);
            finish();
        } catch (Throwable e) {
            LogConfig.logger.e("No App to open receive the intent");
            finish();
        }
    }


    public boolean handleUrl(WebView webView, String url) {
        Log.d("TAG", "webview get redirect url is:" + url);
        if (url == null || url.startsWith("http:") || url.startsWith("https:")) {
            webView.loadUrl(url);
            return true;
        } else {
            try {
                if (url.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Clearing the component and selector makes the parsed intent resolve through
                    // its action, data and the BROWSABLE category, not through any explicit target
                    // written in the URI.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Querying first means nothing is started when no activity matches, and the
                    // user stays on the current page.
                    if (CoreUtil.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        CoreUtil.getContext().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A scheme the pinned package cannot handle throws from startActivity. That
                    // throw is caught below, so finish is skipped and the page stays open.
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CoreUtil.getContext().startActivity(intent);
                    finish();
                }

            } catch (URISyntaxException e) {
            } catch (Throwable e) {
                LogConfig.logger.e("No App to open receive the intent");
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; the activity only closes once there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            // Detaches, stops and destroys the WebView before the activity is destroyed.
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
