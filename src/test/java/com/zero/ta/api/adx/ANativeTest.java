/*
 * Checks ANative against the test server. Loading hands ads to the listener's ads list, and
 * registerViews binds one ad to a view tree. The tests then check clicks, impressions, media
 * download and video playback through callbacks, server hits and the Intents started from the test
 * activity. newNative sets the listener and the schedule time. The second test lowers that time so
 * the load ends while one ad's image never arrives.
 */
package com.zero.ta.api.adx;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zero.adx.config.AdxConfig;
import com.zero.ta.AdTestBase;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.api.view.HippoNativeView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.activity.TAdExposureActivity;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ANativeTest extends AdTestBase {
    @Test
    public void loadsTwoAdsRegistersOneClicksItAndPlaysTheVideoOne() throws Exception {
        // A schedule time of 60000 leaves the load time to finish both ads of native_1.
        ANative nativeAd = newNative("native_1", 60000);
        nativeAd.loadAd();
        // native_1 serves two ads: the first has images, the second is a video, as the later
        // registerViews shows.
        waitFor(() -> ads.size() == 2);
        assertFalse(nativeAd.isLoading());
        assertEquals("Native ad one", ads.get(0).getTitle());
        // Width 1200 and icon height 100 come from decoding the images the server returned, not
        // from the ad data alone.
        assertEquals(1200, ads.get(0).getImage().getWidth());
        assertEquals(100, ads.get(0).getIconImage().getHeight());

        HippoNativeView root = new HippoNativeView(activity);
        MediaView mediaView = new MediaView(activity);
        TextView callToAction = new TextView(activity);
        root.addView(mediaView, 300, 200);
        root.addView(callToAction);
        activity.setContentView(root);
        // callToAction is the only view in the clickable list, so the click below goes through it.
        nativeAd.registerViews(root, mediaView, Collections.<View>singletonList(callToAction), ads.get(0));
        // Measured: the impression needs the ad on screen for a second.
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/native_1_a"), true);

        callToAction.performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().contains("/track/click/native_1_a"));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // A click opens TAdExposureActivity with the ad's landing URL in its "url" extra.
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getUrl() + "/landing/native_1", landing.getStringExtra("url"));

        // downloadMedia reports back with "media" followed by the ad's title.
        nativeAd.downloadMedia(ads.get(0));
        waitFor(() -> callbacks.contains("media Native ad one"));

        MediaView videoView = new MediaView(activity);
        activity.setContentView(videoView);
        // The video ad is bound with the MediaView as both root and media view and with no
        // clickable views.
        nativeAd.registerViews(videoView, videoView, new ArrayList<View>(), ads.get(1));
        // The second ad must give mime 3 once registered.
        assertEquals(3, videoView.getMime());
        // Tapping the play icon puts a WebView at child 0, which loads the video page.
        videoView.getVideoPlayIcon().performClick();
        WebView player = (WebView) videoView.getChildAt(0);
        String page = shadowOf(player).getLastLoadedUrl();
        // The page is the configured video base URL with the server's video URL, URI-encoded, as
        // its video parameter.
        assertTrue(page, page.startsWith(AdxConfig.getVideoBaseUrl() + "?video=" + android.net.Uri.encode(server.getUrl())));

        // A failed part of the video page leaves it in place; a failed page shows the error view,
        // and the ad registered again plays in a new web view.
        WebViewClient client = shadowOf(player).getWebViewClient();
        // pageRequest(false, ...) marks a sub-resource, so the same player must stay at child 0.
        client.onReceivedError(player, pageRequest(false, server.getUrl() + "/a.js"), pageError());
        assertSame(player, videoView.getChildAt(0));
        // A main-frame error for the page itself replaces the player with a view that is not a
        // WebView.
        client.onReceivedError(player, pageRequest(true, page), pageError());
        assertFalse(videoView.getChildAt(0) instanceof WebView);
        nativeAd.registerViews(videoView, videoView, new ArrayList<View>(), ads.get(1));
        videoView.getVideoPlayIcon().performClick();
        WebView next = (WebView) videoView.getChildAt(0);
        // Registering again and tapping play builds a fresh WebView rather than reusing the failed
        // one, yet it loads the same page.
        assertNotSame(player, next);
        assertEquals(page, shadowOf(next).getLastLoadedUrl());
        nativeAd.destroy();
    }

    @Test
    public void onTimeoutHandsOutTheAdWhoseImagesLoadedAndItCanBeRegistered() throws Exception {
        // The second ad's image comes from a server that accepts and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            File data = File.createTempFile("native", ".json");
            data.deleteOnExit();
            // Each ad gets an adId, a title, an image URL and one impression URL on the test
            // server, and is valid for 30.
            String ad = "{\"adId\":\"%s\",\"nativeBean\":{\"title\":\"%s\",\"image\":\"%s\"},\"adValidTime\":30,"
                    + "\"impTrackUrl\":[\"{server}/track/imp/%s\"]}";
            // native_slow holds the fast ad, whose 60x40 image comes from the test server,
            // followed by the slow ad.
            Files.write(data.toPath(), ("{\"config\":{},\"placements\":{\"native_slow\":["
                    + String.format(ad, "fast", "Fast", "{server}/img/FF0000/60x40.png", "fast") + ","
                    + String.format(ad, "slow", "Slow", "http://127.0.0.1:" + silent.getLocalPort() + "/a.png", "slow")
                    + "]}}").getBytes(StandardCharsets.UTF_8));
            // startServer serves the file just written instead of the default data.
            startServer(data.getPath());
            // A schedule time of 3000 ends the load while the slow image is still pending.
            ANative nativeAd = newNative("native_slow", 3000);
            // Taking a baseline means only image downloads from this load are counted below.
            int cached = eventCount("img_down");
            nativeAd.loadAd();
            waitFor(() -> eventCount("img_down") > cached);
            // Only the fast ad is handed out; the slow one is dropped because its image never
            // came.
            waitFor(() -> ads.size() == 1, true);
            assertEquals("Fast", ads.get(0).getTitle());
            // Loading has ended even though the slow image request is still open.
            assertFalse(nativeAd.isLoading());

            MediaView mediaView = new MediaView(activity);
            activity.setContentView(mediaView);
            nativeAd.registerViews(mediaView, mediaView, new ArrayList<View>(), ads.get(0));
            // The ad handed out on timeout still sends its own impression once registered.
            waitFor(() -> server.hits().contains("/track/imp/fast"));
            nativeAd.destroy();
        }
    }

    private ANative newNative(String placement, int timeout) {
        ANative nativeAd = new ANative(placement);
        nativeAd.setAdRequest(new TaRequest.TaRequestBuild().setScheduleTime(timeout).setListener(listener).build());
        return nativeAd;
    }
}
