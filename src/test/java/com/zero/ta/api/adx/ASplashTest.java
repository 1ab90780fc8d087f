package com.zero.ta.api.adx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.ga.AthenaAnalytics;
import com.zero.adx.data.preference.AdxPreferences;
import com.zero.stub.AdServer;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.SilenceManager;
import com.zero.ta.common.widget.CountTimeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ASplashTest {
    private AdServer server;
    private Activity activity;
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer("stubs/data/ads.json");
        System.setProperty("adx.server.url", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAd.init(activity, new HippoAd.AdConfigBuilder().setAppId(7).setAppToken("token").build());
    }

    @After
    public void tearDown() {
        // destroy() tears the ad down in a main-thread task: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void showsTheSplashCachedByTheLoadBeforeAndReportsTimeEndClickAndSkip() throws Exception {
        ASplash splash = newSplash();
        activity.setContentView(splash);
        // The first load fetches the ad and caches it with its image; the second hands it over.
        int cached = eventCount("img_down");
        splash.loadAd();
        waitFor(() -> eventCount("img_down") > cached, false);
        splash.loadAd();
        waitFor(() -> callbacks.contains("loaded"), false);

        splash.show(new View(activity));
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/splash_1_a"), false);
        ViewGroup content = (ViewGroup) splash.getChildAt(0);
        assertEquals(3, content.getChildCount());
        waitFor(() -> callbacks.contains("time end"), true);

        content.getChildAt(0).performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().contains("/track/click/splash_1_a"), false);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.getUrl() + "/landing/splash_1", landing.getStringExtra("url"));

        int skips = eventCount("skip");
        ((CountTimeView) content.getChildAt(2)).performClick();
        assertTrue(callbacks.contains("skip"));
        assertEquals(skips + 1, eventCount("skip"));
        splash.destroy();
    }

    @Test
    public void tellsTheListenerWhenSilencedOrOffline() throws Exception {
        ASplash splash = newSplash();
        AdxPreferences.getInstance().putInt("silence_days", 3);
        AdxPreferences.getInstance().putLong("silence_millis", System.currentTimeMillis());
        SilenceManager.updateSilenceState();
        try {
            splash.loadAd();
            waitFor(() -> callbacks.size() > 0, false);
        } finally {
            AdxPreferences.getInstance().putInt("silence_days", 0);
            SilenceManager.updateSilenceState();
        }
        assertEquals("error " + TaErrorCode.AD_CONFIG_SILENCE.getErrorCode(), callbacks.remove(0));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        splash.loadAd();
        waitFor(() -> callbacks.size() > 0, false);
        assertEquals("error " + TaErrorCode.NETWORK_ERROR.getErrorCode(), callbacks.remove(0));
    }

    private ASplash newSplash() {
        ASplash splash = new ASplash(activity, "splash_1");
        splash.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callbacks.add("loaded");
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
            public void onError(TaErrorCode errorCode) {
                callbacks.add("error " + errorCode.getErrorCode());
            }
        }).build());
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

    private static int eventCount(String name) {
        int count = 0;
        for (AthenaAnalytics.Event event : AthenaAnalytics.getTrackedEvents()) {
            if (event.name.equals(name)) {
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
