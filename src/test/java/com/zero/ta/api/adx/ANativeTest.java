package com.zero.ta.api.adx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.transsion.ga.AthenaAnalytics;
import com.zero.adx.config.AdxConfig;
import com.zero.stub.AdServer;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.api.view.HippoNativeView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.activity.TAdExposureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ANativeTest {
    private AdServer server;
    private Activity activity;
    private final List<AdInfo> ads = new CopyOnWriteArrayList<>();
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // destroy() tears the ad down in a main-thread task: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void loadsTwoAdsRegistersOneClicksItAndPlaysTheVideoOne() throws Exception {
        ANative nativeAd = newNative("stubs/data/ads.json", "native_1", 60000);
        nativeAd.loadAd();
        waitFor(() -> ads.size() == 2, false);
        assertFalse(nativeAd.isLoading());
        assertEquals("Native ad one", ads.get(0).getTitle());
        assertEquals(1200, ads.get(0).getImage().getWidth());
        assertEquals(100, ads.get(0).getIconImage().getHeight());

        HippoNativeView root = new HippoNativeView(activity);
        MediaView mediaView = new MediaView(activity);
        TextView callToAction = new TextView(activity);
        root.addView(mediaView, 300, 200);
        root.addView(callToAction);
        activity.setContentView(root);
        nativeAd.registerViews(root, mediaView, Collections.<View>singletonList(callToAction), ads.get(0));
        // Measured: the impression needs the ad on screen for a second.
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/native_1_a"), true);

        callToAction.performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().contains("/track/click/native_1_a"), false);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getUrl() + "/landing/native_1", landing.getStringExtra("url"));

        nativeAd.downloadMedia(ads.get(0));
        waitFor(() -> callbacks.contains("media Native ad one"), false);

        MediaView videoView = new MediaView(activity);
        activity.setContentView(videoView);
        nativeAd.registerViews(videoView, videoView, new ArrayList<View>(), ads.get(1));
        assertEquals(3, videoView.getMime());
        videoView.getVideoPlayIcon().performClick();
        String page = shadowOf((WebView) videoView.getChildAt(0)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(AdxConfig.getVideoBaseUrl() + "?video=" + android.net.Uri.encode(server.getUrl())));
        nativeAd.destroy();
    }

    @Test
    public void onTimeoutHandsOutTheAdWhoseImagesLoadedAndItCanBeRegistered() throws Exception {
        // The second ad's image comes from a server that accepts and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            File data = File.createTempFile("native", ".json");
            data.deleteOnExit();
            String ad = "{\"adId\":\"%s\",\"nativeBean\":{\"title\":\"%s\",\"image\":\"%s\"},\"adValidTime\":30,"
                    + "\"impTrackUrl\":[\"{server}/track/imp/%s\"]}";
            Files.write(data.toPath(), ("{\"config\":{},\"placements\":{\"native_slow\":["
                    + String.format(ad, "fast", "Fast", "{server}/img/FF0000/60x40.png", "fast") + ","
                    + String.format(ad, "slow", "Slow", "http://127.0.0.1:" + silent.getLocalPort() + "/a.png", "slow")
                    + "]}}").getBytes(StandardCharsets.UTF_8));
            ANative nativeAd = newNative(data.getPath(), "native_slow", 3000);
            int cached = imageDownloads();
            nativeAd.loadAd();
            waitFor(() -> imageDownloads() > cached, false);
            waitFor(() -> ads.size() == 1, true);
            assertEquals("Fast", ads.get(0).getTitle());
            assertFalse(nativeAd.isLoading());

            MediaView mediaView = new MediaView(activity);
            activity.setContentView(mediaView);
            nativeAd.registerViews(mediaView, mediaView, new ArrayList<View>(), ads.get(0));
            waitFor(() -> server.hits().contains("/track/imp/fast"), false);
            nativeAd.destroy();
        }
    }

    private ANative newNative(String dataFile, String placement, int timeout) throws Exception {
        server = new AdServer(dataFile);
        System.setProperty("adx.server.url", server.getUrl());
        HippoAd.init(activity, new HippoAd.AdConfigBuilder().setAppId(7).setAppToken("token").build());
        ANative nativeAd = new ANative(placement);
        nativeAd.setAdRequest(new TaRequest.TaRequestBuild().setScheduleTime(timeout).setListener(new AdListener() {
            @Override
            public void onAdLoaded(AdInfo ad) {
                ads.add(ad);
            }

            @Override
            public void onAdShow() {
                callbacks.add("show");
            }

            @Override
            public void onAdClicked() {
                callbacks.add("clicked");
            }

            @Override
            public void onMediaDownloaded(AdInfo ad) {
                callbacks.add("media " + ad.getTitle());
            }
        }).build());
        return nativeAd;
    }

    private static int imageDownloads() {
        int count = 0;
        for (AthenaAnalytics.Event event : AthenaAnalytics.getTrackedEvents()) {
            if (event.name.equals("img_down")) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper, letting its clock run when asked, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition, boolean clock) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }
}
