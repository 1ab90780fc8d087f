package com.zero.example;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.AInterstitial;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial as an app shows it: an AInterstitial loaded and shown, which starts the SDK's
 * full-screen TAdActivity; there the ad is tapped and then closed with its close button.
 */
class InterstitialExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final PrintingListener listener = new PrintingListener();
        AInterstitial interstitial = new AInterstitial(placement);
        interstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());

        // show() before loadAd: the idle lets any screen start it posts happen before the check
        // below.
        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        // This call also takes any started screen off the list, so the one read after the real
        // show is that show's screen.
        System.out.println("show() before a load started: " + ExampleRunner.startedScreen());

        interstitial.loadAd();
        // Any first callback ends the wait; an onError ends the example through AdFailed.
        ExampleRunner.waitFor(listener, () -> !listener.callbacks.isEmpty());
        System.out.println("isLoaded: " + interstitial.isLoaded() + ", isAdValid: " + interstitial.isAdValid());

        interstitial.show();
        Intent intent = ExampleRunner.startedScreen();
        System.out.println("show() started: " + intent.getComponent().getClassName());
        // The system runs the started screen; here the host does.
        ActivityController<TAdActivity> screen = Robolectric.buildActivity(TAdActivity.class, intent).setup();
        View image = screen.get().findViewById(R.id.interstitial_img);
        WebView webView = screen.get().findViewById(R.id.webview);
        // True only when the image view and all its parents are visible; it picks the image or the
        // web path below.
        boolean imageAd = image.isShown();
        if (!imageAd) {
            // The host's WebView draws nothing and reports no page load: tell the screen's
            // client that the page finished, as a browser engine would.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        }
        ExampleRunner.waitForImpression(listener.callbacks);
        View root = screen.get().getWindow().getDecorView();
        ExampleRunner.savePng(root, placement);

        if (imageAd) {
            ExampleRunner.tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        } else {
            // A tap on the web ad (mid screen: the host lays the WebView out as 0x0), then the
            // navigation its link starts (the host's WebView follows no links by itself).
            ExampleRunner.tap(webView, root.getWidth() / 2f, root.getHeight() / 2f);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getUrl() + "/landing/" + placement);
        }
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onAdClicked"));
        ExampleRunner.printClickOpened();

        // The close button a little later: the screen drops a close within 2 s of a click.
        Thread.sleep(2100);
        screen.get().findViewById(R.id.close_image).performClick();
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onAdClosed"));
        System.out.println("screen finishing: " + screen.get().isFinishing());
        // Takes the screen through the rest of its lifecycle, as the system does once it is
        // finishing.
        screen.pause().stop().destroy();
        interstitial.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + listener.callbacks);
    }
}
