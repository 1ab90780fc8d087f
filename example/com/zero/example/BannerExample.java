package com.zero.example;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ABannerView;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The banner as an app shows it: an ABannerView at the top of the activity, loaded, shown, and
 * its ad tapped (a touch down and up on the ad view).
 */
class BannerExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final List<String> callbacks = new ArrayList<>();
        ABannerView banner = new ABannerView(activity, placement);
        activity.container.addView(banner, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        banner.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                print(callbacks, "onAdLoaded");
            }

            @Override
            public void onAdShow() {
                print(callbacks, "onAdShow");
            }

            @Override
            public void onAdClicked() {
                print(callbacks, "onAdClicked");
            }

            @Override
            public void onError(TaErrorCode errorCode) {
                print(callbacks, "onError " + errorCode);
            }

            @Override
            public void onTimeOut() {
                print(callbacks, "onTimeOut");
            }
        }).build());

        banner.loadAd();
        ExampleRunner.waitFor(() -> callbacks.contains("onAdLoaded") || webView(banner) != null);
        if (webView(banner) != null) {
            // The host's WebView has no web engine and reports no page load: once the H5 ad is in
            // the banner's WebView, tell its client that the page finished, as an engine would.
            WebView webView = webView(banner);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        }
        ExampleRunner.waitFor(() -> callbacks.contains("onAdLoaded"));
        System.out.println("isAdValid: " + banner.isAdValid());

        banner.show();
        // The banner is laid out on the next frames, and a measurable image ad is impressed only
        // after it was on screen for a while: let the clock run.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        } while (!callbacks.contains("onAdShow") && System.currentTimeMillis() < end);
        ExampleRunner.waitFor(() -> callbacks.contains("onAdShow"));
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
        tap(adView, banner.getWidth() / 2f, banner.getHeight() / 2f);
        ExampleRunner.waitFor(() -> callbacks.contains("onAdClicked"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("click opened: " + (opened == null ? null : opened.getComponent().getClassName() + " url=" + opened.getStringExtra("url")));

        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after destroy: " + ((ViewGroup) banner).getChildCount() + " views in the banner");
        System.out.println("callbacks: " + callbacks);
    }

    /** The WebView the banner renders an H5 ad in (the host reaches it inside the SDK), or null. */
    private static WebView webView(ABannerView banner) {
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(banner, "bannerApi"), "renderer");
        return ReflectionHelpers.getField(renderer, "webView");
    }

    /** A finger down and up at (x, y) of the view. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static void print(List<String> callbacks, String callback) {
        System.out.println("listener: " + callback);
        callbacks.add(callback);
    }
}
