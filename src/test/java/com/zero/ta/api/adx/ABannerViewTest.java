/*
 * Tests ABannerView through the public API against the local ad server. The tests cover impression
 * and click tracking for image and h5 banners, ad expiry, and the impression timer's treatment of
 * screen-off time. They also cover image failures, timeouts with cancel tracking, and network
 * errors. Every banner is built through newBanner, so all of them share the base class listener
 * and its callbacks list. Analytics events are counted by name and data substrings.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zero.adx.data.bean.response.AdBean;
import com.zero.stub.PageLoadingWebViewShadow;
import com.zero.ta.AdTestBase;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow reports each page given to a WebView with a client as loaded, which the h5 banner
 * needs before it counts as shown.
 */
@Config(shadows = PageLoadingWebViewShadow.class)
public class ABannerViewTest extends AdTestBase {
    @Test
    public void showsAnImageBannerReportsItsImpressionAndTapAndExpires() throws Exception {
        // A 60000 ms schedule time keeps the load from timing out while the test waits.
        ABannerView banner = newBanner(new ABannerView(activity, "banner_image"), 60000);
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        banner.show();
        // The image ad is measurable: pre_imp at once, the impression after a second on screen.
        waitFor(() -> callbacks.contains("show"), true);
        // The trailing comma in "pid=banner_image," keeps a placement like "banner_image_a" from
        // also matching.
        assertEquals(1, eventCount("pre_imp", "pid=banner_image,"));
        View adView = banner.getChildAt(0);
        assertEquals(320, adView.getWidth());

        tap(adView);
        waitFor(() -> callbacks.contains("clicked"));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getUrl() + "/landing/banner_image", landing.getStringExtra("url"));
        // The click hit comes from a separate request, so it is waited for; the impression hit was
        // sent before the show callback and is just checked.
        waitFor(() -> server.hits().contains("/track/click/banner_image_a"));
        assertTrue(server.hits().contains("/track/imp/banner_image_a"));

        // adValidTime is 30 minutes; 31 minutes pass: the fill time moves back.
        assertTrue(banner.isAdValid());
        // Reflection reaches the loaded AdBean through the private bannerApi field, so renaming
        // either field breaks this line.
        AdBean ad = ReflectionHelpers.getField(ReflectionHelpers.getField(banner, "bannerApi"), "adBean");
        // adValidTime is 30, i.e. 30 × 60 000 = 1 800 000 ms; moving fill_ts back 31 × 60 000 = 1
        // 860 000 ms puts the ad past it.
        ad.fill_ts -= 31 * 60 * 1000;
        assertFalse(banner.isAdValid());
        banner.destroy();
    }

    @Test
    public void anXmlBannerReadsItsPlacementAndATapOnItsH5AdIsAClick() throws Exception {
        // The placement comes only from the placementId attribute, as it would from a layout file.
        ABannerView banner = newBanner(new ABannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementId, "banner_h5").build()), 60000);
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        banner.show();
        waitFor(() -> callbacks.contains("show"));

        tap(banner.getChildAt(0));
        waitFor(() -> callbacks.contains("clicked"));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.getUrl() + "/landing/banner_h5", landing.getStringExtra("url"));
        waitFor(() -> server.hits().contains("/track/click/banner_h5_a"));
        assertTrue(server.hits().contains("/track/imp/banner_h5_a"));

        // A failed image of the loaded page is no error of the ad.
        WebView webView = (WebView) banner.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-main-frame request fails with pageError(); the listener would record it as "error
        // -2 net::ERR_NAME_NOT_RESOLVED", and that string must not appear.
        client.onReceivedError(webView, pageRequest(false, server.getUrl() + "/a.png"), pageError());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callbacks.toString(), callbacks.contains("error -2 net::ERR_NAME_NOT_RESOLVED"));

        // The next ad renders into the same web view; the tap on the ad before blocks none of its
        // navigation.
        int loads = eventCount("load_result", "pid=banner_h5,");
        banner.loadAd();
        // A new load_result for this placement marks the second load as done, whatever it
        // reported.
        waitFor(() -> eventCount("load_result", "pid=banner_h5,") > loads);
        // false means the client lets the web view load the URL itself instead of treating it as a
        // click.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.getUrl() + "/landing/next"));
        banner.destroy();
    }

    @Test
    public void screenOffTimeIsNotCountedTowardsTheImpressionAndAFailedImageAtShowIsAnError() throws Exception {
        ABannerView banner = newBanner(new ABannerView(activity, "banner_image"), 60000);
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        // Counted before show, because events from earlier loads can already be in the tracked
        // list.
        int preImpressions = eventCount("pre_imp", "pid=banner_image,");
        banner.show();
        waitFor(() -> eventCount("pre_imp", "pid=banner_image,") > preImpressions);
        // 400 of the 1000 ms on screen, then the screen is off for 5 s and on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The screen goes off after 400 of the 1000 ms; 5 s later it comes back on, and another
        // 200 ms passes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only 400 + 200 = 600 ms of on-screen time have counted, so there is no impression yet;
        // had the 5 s off counted, 5.6 s would have passed.
        assertFalse(callbacks.contains("show"));
        waitFor(() -> callbacks.contains("show"), true);
        banner.destroy();

        // The image can no longer be fetched when the next banner shows.
        banner = newBanner(new ABannerView(activity, "banner_image"), 60000);
        activity.setContentView(banner);
        banner.loadAd();
        // callbacks is shared and still holds the first banner's "loaded", so the second load
        // shows as the count reaching 2.
        waitFor(() -> callbacks.stream().filter("loaded"::equals).count() == 2);
        AdBean ad = ReflectionHelpers.getField(ReflectionHelpers.getField(banner, "bannerApi"), "adBean");
        // The image URL is changed after load and before show, so the fetch fails at show time and
        // must come back as an error callback.
        ad.imageUrl = "http://127.0.0.1:1/gone.png";
        banner.show();
        waitFor(() -> callbacks.stream().anyMatch(callback -> callback.startsWith("error")));
        banner.destroy();
    }

    @Test
    public void timesOutAfterTheScheduleTimeAndTracksACancelForAnOpenRequest() throws Exception {
        // The ad server accepts and never answers, so each request stays open.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Overrides the server URL that setUp set; the next test's setUp sets it again.
            System.setProperty("adx.server.url", "http://127.0.0.1:" + silent.getLocalPort());
            // A 1 ms schedule time lets 50 ms of looper time reach the timeout while the request
            // is still open.
            ABannerView banner = newBanner(new ABannerView(activity, "banner_image"), 1);
            banner.loadAd();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue(callbacks.contains("timeout"));
            assertEquals(1, eventCount("load_result", "pid=banner_image,", "reason=9007"));

            // Destroying a banner while its request is still open must add exactly one cancel
            // event with step=1 for the placement.
            int cancels = eventCount("cancel", "pid=banner_image,", "step=1");
            ABannerView another = newBanner(new ABannerView(activity, "banner_image"), 60000);
            another.loadAd();
            another.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancels + 1, eventCount("cancel", "pid=banner_image,", "step=1"));

            // Offline, the banner that timed out still hears its next load's error.
            ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Setting the active network to null makes the device look offline; the error must
            // still reach the banner that timed out earlier, in the format that error() builds.
            shadowOf(manager).setActiveNetworkInfo(null);
            banner.loadAd();
            waitFor(() -> callbacks.contains(error(TaErrorCode.NETWORK_ERROR)));
        }
    }

    /**
     * Sets the schedule time and the shared listener before any load, so every banner reports into
     * the same callbacks.
     */
    private ABannerView newBanner(ABannerView banner, int scheduleTime) {
        banner.setAdRequest(new TaRequest.TaRequestBuild().setScheduleTime(scheduleTime).setListener(listener).build());
        return banner;
    }

    /** A finger down and up in the middle of the view. */
    private static void tap(View view) {
        // The point (160, 25) is relative to the view; 160 is half of the 320 width the first test
        // asserts. UP follows DOWN 50 ms later at the same spot, so the gesture is a tap, not a
        // move.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 25, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 25, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
