package com.zero.example;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ABannerView;
import com.zero.ta.api.listener.TaRequest;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The banner as an app shows it: an ABannerView at the top of the activity, loaded, shown, and
 * its ad tapped (a touch down and up on the ad view).
 */
class BannerExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final PrintingListener listener = new PrintingListener();
        ABannerView banner = new ABannerView(activity, placement);
        activity.container.addView(banner, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banner.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());

        banner.loadAd();
        // The wait also ends once the banner has a WebView: an H5 ad gets to onAdLoaded through
        // the page-finished call below, which the host never makes by itself, so waiting for
        // onAdLoaded alone could run into the timeout.
        ExampleRunner.waitFor(listener, () -> listener.callbacks.contains("onAdLoaded") || webView(banner) != null);
        if (webView(banner) != null) {
            // The host's WebView has no web engine and reports no page load: once the H5 ad is in
            // the banner's WebView, tell its client that the page finished, as an engine would.
            WebView webView = webView(banner);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        }
        ExampleRunner.waitFor(listener, () -> listener.callbacks.contains("onAdLoaded"));
        System.out.println("isAdValid: " + banner.isAdValid());

        banner.show();
        // The banner is laid out on the next frames, then impressed.
        ExampleRunner.waitForImpression(listener.callbacks);
        // The banner's first child is the ad view, a WebView for an H5 ad or another view
        // otherwise.
        View adView = banner.getChildAt(0);
        System.out.println("banner " + banner.getWidth() + "x" + banner.getHeight() + ", ad view "
                + adView.getClass().getSimpleName() + " " + adView.getWidth() + "x" + adView.getHeight());
        if (adView instanceof WebView) {
            // Robolectric's WebView has no web engine: it renders nothing and keeps a 0x0 frame,
            // so the PNG shows the banner's area empty; this is the page it was given.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) adView).getLastLoadDataWithBaseURL();
            System.out.println("web view page: " + (page != null ? page.data : shadowOf((WebView) adView).getLastLoadedUrl()));
        }
        ExampleRunner.savePng(activity.container, placement);

        // The tap lands in the middle of the banner.
        ExampleRunner.tap(adView, banner.getWidth() / 2f, banner.getHeight() / 2f);
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onAdClicked"));
        ExampleRunner.printClickOpened();

        banner.destroy();
        // Runs what destroy posted to the main looper, so the child count below is the one after
        // destroy.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after destroy: " + ((ViewGroup) banner).getChildCount() + " views in the banner");
        System.out.println("callbacks: " + listener.callbacks);
    }

    /** The WebView the banner renders an H5 ad in (the host reaches it inside the SDK), or null. */
    private static WebView webView(ABannerView banner) {
        // Reaches the SDK's fields bannerApi, renderer and webView by name, so renaming any of
        // them in the SDK makes this lookup fail at run time.
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(banner, "bannerApi"), "renderer");
        return ReflectionHelpers.getField(renderer, "webView");
    }
}
