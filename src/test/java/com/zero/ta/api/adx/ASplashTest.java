/*
 * Tests ASplash placed in the test activity. A first loadAd fetches the ad and caches it with its
 * image, and a second loadAd hands the cached ad to the listener. show(logo) then lays out the ad,
 * the logo and a countdown. newSplash wires the listener and an OnSkipListener that write into the
 * same callbacks list. The last test covers two errors loadAd reports without an ad: the silence
 * state and no network.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.zero.adx.data.preference.AdxPreferences;
import com.zero.ta.AdTestBase;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.SilenceManager;
import com.zero.ta.common.widget.CountTimeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ASplashTest extends AdTestBase {
    @Test
    public void showsTheSplashCachedByTheLoadBeforeAndReportsTimeEndClickAndSkip() throws Exception {
        ASplash splash = newSplash();
        activity.setContentView(splash);
        // The first load fetches the ad and caches it with its image; the second hands it over.
        int cached = eventCount("img_down");
        splash.loadAd();
        // The first load counts as finished when a new image download event appears; it gives no
        // "loaded" of its own here.
        waitFor(() -> eventCount("img_down") > cached);
        // The second load finds the cached ad and reports "loaded".
        splash.loadAd();
        waitFor(() -> callbacks.contains("loaded"));

        View logo = new View(activity);
        splash.show(logo);
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/splash_1_a"));
        ViewGroup content = (ViewGroup) splash.getChildAt(0);
        // The content holds three children; the ad view at 0 and the countdown at 2 are used
        // below.
        assertEquals(3, content.getChildCount());
        // The countdown runs to its end and reports "time end" through the skip listener.
        waitFor(() -> callbacks.contains("time end"), true);

        content.getChildAt(0).performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().contains("/track/click/splash_1_a"));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // A click on the ad view opens TAdExposureActivity with the ad's landing URL.
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getUrl() + "/landing/splash_1", landing.getStringExtra("url"));

        int skips = eventCount("skip");
        ((CountTimeView) content.getChildAt(2)).performClick();
        assertTrue(callbacks.contains("skip"));
        // A tap on the countdown reaches the skip listener and logs exactly one new skip event.
        assertEquals(skips + 1, eventCount("skip"));
        // Shown again with the same logo, which moves into the new logo strip.
        splash.show(logo);
        // Showing again moves the same logo view into the new layout, so its grandparent is the
        // splash.
        assertSame(splash, logo.getParent().getParent());
        splash.destroy();
    }

    @Test
    public void anImageAndTextSplashWithoutAnIconIsCachedAndHandedOver() throws Exception {
        File data = File.createTempFile("splash", ".json");
        data.deleteOnExit();
        // splash_3 has materielType 3, a title and an image but no icon, a countdown of 5 and a
        // valid time of 30.
        Files.write(data.toPath(), ("{\"config\":{},\"placements\":{\"splash_3\":[{\"adId\":\"splash_3_a\","
                + "\"materielType\":3,\"nativeBean\":{\"title\":\"Splash\",\"image\":\"{server}/img/FF8800/108x192.png\"},"
                + "\"splashCountTime\":5,\"adValidTime\":30}]}}").getBytes(StandardCharsets.UTF_8));
        startServer(data.getPath());
        ASplash splash = new ASplash(activity, "splash_3");
        splash.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        int cached = eventCount("img_down");
        splash.loadAd();
        // As in the first test, the first load only caches; the second must hand the ad over even
        // without an icon.
        waitFor(() -> eventCount("img_down") > cached);
        splash.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        splash.destroy();
    }

    @Test
    public void tellsTheListenerWhenSilencedOrOffline() throws Exception {
        ASplash splash = newSplash();
        // Silence for 3 days starting now; updateSilenceState reads both values into
        // SilenceManager.
        AdxPreferences.getInstance().putInt("silence_days", 3);
        AdxPreferences.getInstance().putLong("silence_millis", System.currentTimeMillis());
        SilenceManager.updateSilenceState();
        try {
            splash.loadAd();
            // Waits for the first callback of any kind, which must be the silence error.
            waitFor(() -> callbacks.size() > 0);
        } finally {
            // Clearing the silence in finally keeps it from leaking into the offline check below
            // or into other tests.
            AdxPreferences.getInstance().putInt("silence_days", 0);
            SilenceManager.updateSilenceState();
        }
        // remove(0) empties the list, so the next wait sees only the offline result.
        assertEquals(error(TaErrorCode.AD_CONFIG_SILENCE), callbacks.remove(0));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to loadAd.
        shadowOf(manager).setActiveNetworkInfo(null);
        splash.loadAd();
        waitFor(() -> callbacks.size() > 0);
        assertEquals(error(TaErrorCode.NETWORK_ERROR), callbacks.remove(0));
        // The error fades the splash out.
        assertTrue(shadowOf(splash.getChildAt(0)).getAnimations().get(0) instanceof AlphaAnimation);
    }

    private ASplash newSplash() {
        ASplash splash = new ASplash(activity, "splash_1");
        splash.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        splash.setSkipListener(new OnSkipListener() {
            @Override
            public void onClick() {
                callbacks.add("skip");
            }

            @Override
            public void onTimeEnd() {
                callbacks.add("time end");
            }
        });
        return splash;
    }
}
