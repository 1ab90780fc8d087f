package com.zero.ta.api.adx;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.transsion.ga.AthenaAnalytics;
import com.zero.stub.AdServer;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AInterstitialTest {
    private AdServer server;
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer("stubs/data/ads.json");
        System.setProperty("adx.server.url", server.getUrl());
        HippoAd.init(RuntimeEnvironment.getApplication(), new HippoAd.AdConfigBuilder().setAppId(7).setAppToken("token").build());
    }

    @After
    public void tearDown() {
        // destroy() tears the ad down in a main-thread task: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void showsTheImageAdFullScreenAndReportsShowClickAndClose() throws Exception {
        AInterstitial interstitial = newInterstitial("interstitial_image");
        interstitial.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"), false);
        assertTrue(interstitial.isLoaded() && interstitial.isAdValid());
        interstitial.show();
        ActivityController<TAdActivity> controller = startScreen();
        TAdActivity screen = controller.get();
        // The measurable image sends pre_imp when bound, the show once it was seen long enough.
        waitFor(() -> callbacks.contains("show"), true);
        assertTrue(eventIndex("pre_imp") >= 0 && eventIndex("pre_imp") < eventIndex("imp"));

        screen.findViewById(R.id.interstitial_img).performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().size() == 2, false);
        // The screen drops a close within 2 s of a click.
        Thread.sleep(2100);
        screen.findViewById(R.id.close_image).performClick();
        waitFor(() -> callbacks.contains("closed"), false);
        assertEquals("[/track/imp/interstitial_image_a, /track/click/interstitial_image_a]", server.hits().toString());
        assertTrue(eventIndex("ad_close") > eventIndex("click") && screen.isFinishing());
        controller.destroy();
        interstitial.destroy();
    }

    @Test
    public void aPageErrorOfTheH5AdReachesOnError() throws Exception {
        AInterstitial interstitial = newInterstitial("interstitial_h5");
        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"), false);
        interstitial.show();
        WebView webView = startScreen().get().findViewById(R.id.webview);
        // The engine reports a failed sub-frame load of the page.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        waitFor(() -> callbacks.contains("error -2 net::ERR_NAME_NOT_RESOLVED"), false);
        interstitial.destroy();
    }

    private AInterstitial newInterstitial(String placement) {
        AInterstitial interstitial = new AInterstitial(placement);
        interstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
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
            public void onAdClosed() {
                callbacks.add("closed");
            }

            @Override
            public void onError(TaErrorCode errorCode) {
                callbacks.add("error " + errorCode.getErrorCode() + " " + errorCode.getErrorMessage());
            }
        }).build());
        return interstitial;
    }

    /** Runs the screen that show() started, as the system would. */
    private static ActivityController<TAdActivity> startScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TAdActivity.class, intent).setup();
    }

    /** Index of the last analytics event of that name, or -1. */
    private int eventIndex(String name) {
        List<AthenaAnalytics.Event> events = AthenaAnalytics.getTrackedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper (letting its clock run when asked) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition, boolean clock) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }
}
