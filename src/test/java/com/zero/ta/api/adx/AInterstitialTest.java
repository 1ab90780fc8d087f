/*
 * Drives AInterstitial through the shared listener against the test server. Each test builds an ad
 * for a placement, loads it, and calls show(). It then acts on the TAdActivity that show()
 * started, which the startScreen helper builds from the queued Intent, so show() must run first.
 * Outcomes are read from three places: the callbacks list, the paths the server recorded, and the
 * order of tracked events given by eventIndex.
 */
package com.zero.ta.api.adx;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zero.ta.AdTestBase;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AInterstitialTest extends AdTestBase {
    @Test
    public void showsTheImageAdFullScreenAndReportsShowClickAndClose() throws Exception {
        // newInterstitial attaches the shared listener, so every outcome below shows up in
        // callbacks.
        AInterstitial interstitial = newInterstitial("interstitial_image");
        interstitial.show();
        // Calling show() before any load must start nothing, so no activity Intent is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        // Both checks must hold after "loaded"; show() below relies on a loaded, still valid ad.
        assertTrue(interstitial.isLoaded() && interstitial.isAdValid());
        interstitial.show();
        // Consumes the Intent that this show() queued, so the screen gets the extras the ad put
        // there.
        ActivityController<TAdActivity> controller = startScreen();
        TAdActivity screen = controller.get();
        // The measurable image sends pre_imp when bound, the show once it was seen long enough.
        // The tracking GETs run in parallel: the impression's must arrive before the click sends its own.
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/interstitial_image_a"), true);
        // The >= 0 check proves pre_imp was logged at all, since an absent event would still pass
        // the order check.
        assertTrue(eventIndex("pre_imp") >= 0 && eventIndex("pre_imp") < eventIndex("imp"));

        screen.findViewById(R.id.interstitial_img).performClick();
        // A size of exactly 2 means the click added one GET and the impression was not sent twice.
        waitFor(() -> callbacks.contains("clicked") && server.hits().size() == 2);
        // The screen drops a close within 2 s of a click.
        Thread.sleep(2100);
        screen.findViewById(R.id.close_image).performClick();
        waitFor(() -> callbacks.contains("closed"));
        // The exact list fixes both the order and the count: one impression GET, then one click
        // GET, nothing else.
        assertEquals("[/track/imp/interstitial_image_a, /track/click/interstitial_image_a]", server.hits().toString());
        // The close is logged after the click, and the close button finishes the activity.
        assertTrue(eventIndex("ad_close") > eventIndex("click") && screen.isFinishing());
        // The activity controller is destroyed before the ad, as the system would tear down the
        // screen first.
        controller.destroy();
        interstitial.destroy();
    }

    @Test
    public void aTapOnTheH5AdOpensItsLandingPageAndOnlyAMainFramePageErrorReachesOnError() throws Exception {
        // The h5 placement renders in the screen's WebView, so the page events are fed to its
        // WebViewClient by hand.
        AInterstitial interstitial = newInterstitial("interstitial_h5");
        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        interstitial.show();
        WebView webView = startScreen().get().findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page loads, then navigates on its own: one show.
        for (String page : new String[]{server.getUrl() + "/landing/a", server.getUrl() + "/landing/b"}) {
            client.onPageStarted(webView, page, null);
            client.onPageFinished(webView, page);
        }
        waitFor(() -> callbacks.contains("show"));
        assertEquals(1, callbacks.stream().filter("show"::equals).count());

        // A tap, then the page navigates: the click opens the ad's landing page, not the page's link.
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap, which marks the next
        // navigation as a click.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Returning true keeps the WebView from loading /landing/other itself; instead the ad's
        // own landing page is opened below.
        assertTrue(client.shouldOverrideUrlLoading(webView, pageRequest(true, server.getUrl() + "/landing/other")));
        waitFor(() -> callbacks.contains("clicked"));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity carries the ad's landing URL in the "url" extra, not the URL the
        // page tried to open.
        assertEquals(server.getUrl() + "/landing/interstitial_h5", landing.getStringExtra("url"));

        // The engine reports a failed load of one of the page's images, then of the page itself.
        client.onReceivedError(webView, pageRequest(false, server.getUrl() + "/a.png"), pageError());
        // Runs anything posted to the main looper, so a wrongly forwarded error would already be
        // in callbacks when absence is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callbacks.toString(), callbacks.contains("error -2 net::ERR_NAME_NOT_RESOLVED"));
        // pageRequest(true, ...) is the main frame; only this error reaches the listener, with the
        // code and text from pageError.
        client.onReceivedError(webView, pageRequest(true, server.getUrl()), pageError());
        waitFor(() -> callbacks.contains("error -2 net::ERR_NAME_NOT_RESOLVED"));
        interstitial.destroy();
    }

    private AInterstitial newInterstitial(String placement) {
        AInterstitial interstitial = new AInterstitial(placement);
        interstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        return interstitial;
    }

    /** Runs the screen that show() started, as the system would. */
    private static ActivityController<TAdActivity> startScreen() {
        // Fails the test if show() asked for any other activity than TAdActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test looks them up.
        return Robolectric.buildActivity(TAdActivity.class, intent).setup();
    }
}
