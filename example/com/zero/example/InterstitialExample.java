package com.zero.example;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.AInterstitial;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial as an app shows it: an AInterstitial loaded and shown, which starts the SDK's
 * full-screen TAdActivity; there the ad is tapped and then closed with its close button.
 */
class InterstitialExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final List<String> callbacks = new ArrayList<>();
        AInterstitial interstitial = new AInterstitial(placement);
        interstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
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
            public void onAdClosed() {
                print(callbacks, "onAdClosed");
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

        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("show() before a load started: " + startedScreen());

        interstitial.loadAd();
        ExampleRunner.waitFor(() -> !callbacks.isEmpty());
        System.out.println("isLoaded: " + interstitial.isLoaded() + ", isAdValid: " + interstitial.isAdValid());

        interstitial.show();
        Intent intent = startedScreen();
        System.out.println("show() started: " + intent.getComponent().getClassName());
        // The system runs the started screen; here the host does.
        ActivityController<TAdActivity> screen = Robolectric.buildActivity(TAdActivity.class, intent).setup();
        View image = screen.get().findViewById(R.id.interstitial_img);
        WebView webView = screen.get().findViewById(R.id.webview);
        boolean imageAd = image.isShown();
        if (!imageAd) {
            // The host's WebView draws nothing and reports no page load: tell the screen's
            // client that the page finished, as a browser engine would.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        }
        // A measurable ad is impressed only after it was on screen for a while: let the clock run.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        } while (!callbacks.contains("onAdShow") && System.currentTimeMillis() < end);
        ExampleRunner.waitFor(() -> callbacks.contains("onAdShow"));
        View root = screen.get().getWindow().getDecorView();
        ExampleRunner.savePng(root, placement);

        if (imageAd) {
            tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        } else {
            // A tap on the web ad (mid screen: the host lays the WebView out as 0x0), then the
            // navigation its link starts (the host's WebView follows no links by itself).
            tap(webView, root.getWidth() / 2f, root.getHeight() / 2f);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getUrl() + "/landing/" + placement);
        }
        ExampleRunner.waitFor(() -> callbacks.contains("onAdClicked"));
        Intent opened = startedScreen();
        System.out.println("click opened: " + (opened == null ? null : opened.getComponent().getClassName() + " url=" + opened.getStringExtra("url")));

        // The close button a little later: the screen drops a close within 2 s of a click.
        Thread.sleep(2100);
        screen.get().findViewById(R.id.close_image).performClick();
        ExampleRunner.waitFor(() -> callbacks.contains("onAdClosed"));
        System.out.println("screen finishing: " + screen.get().isFinishing());
        screen.pause().stop().destroy();
        interstitial.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + callbacks);
    }

    private static Intent startedScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
