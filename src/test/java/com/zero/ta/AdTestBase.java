package com.zero.ta;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.transsion.ga.AthenaAnalytics;
import com.zero.stub.AdServer;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.common.constant.TaErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the SDK's tests share: the stand-in ad server with the SDK inited against it, an activity,
 * a listener that records its callbacks, waiting on the main looper and the analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected AdServer server;
    protected Activity activity;
    /**
     * Copy-on-write, so waitFor's conditions can read these lists while callbacks add to them from
     * any thread.
     */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    protected final List<AdInfo> ads = new CopyOnWriteArrayList<>();
    /** Records each callback in callbacks, the ads a native load hands out in ads. */
    protected final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            callbacks.add("loaded");
        }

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
        public void onAdClosed() {
            callbacks.add("closed");
        }

        @Override
        public void onTimeOut() {
            callbacks.add("timeout");
        }

        @Override
        public void onError(TaErrorCode errorCode) {
            // Errors are recorded in the form error() builds, so tests build the expected string
            // with error() too.
            callbacks.add(error(errorCode));
        }

        @Override
        public void onMediaDownloaded(AdInfo ad) {
            // Keyed by title, e.g. "media Native ad one".
            callbacks.add("media " + ad.getTitle());
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with a fresh server on the default data file and the SDK inited against
        // it.
        startServer("stubs/data/ads.json");
    }

    @After
    public void tearDown() {
        // destroy() tears an ad down in a main-thread task: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Serves the data file (in place of any server before), points the SDK at it and inits the SDK. */
    protected void startServer(String dataFile) throws Exception {
        // A second call within one test replaces the server, stopping the old one first.
        if (server != null) {
            server.stop();
        }
        server = new AdServer(dataFile);
        // Both properties point at this server, so the SDK reaches it whichever of the two it
        // reads.
        System.setProperty("adx.server.url", server.getUrl());
        System.setProperty("adx.test.server.url", server.getUrl());
        HippoAd.init(RuntimeEnvironment.getApplication(), new HippoAd.AdConfigBuilder()
                .setAppId(7).setAppToken("token").build());
    }

    /** How the listener records an error. */
    protected static String error(TaErrorCode errorCode) {
        return "error " + errorCode.getErrorCode() + " " + errorCode.getErrorMessage();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, false);
    }

    /** Runs the main looper (letting its clock run when asked) until the condition holds, ~10 s. */
    protected static void waitFor(Callable<Boolean> condition, boolean runClock) throws Exception {
        // The deadline is wall-clock time, kept apart from the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            if (runClock) {
                // 200 ms of looper time per pass lets delayed tasks, such as the one-second
                // impression wait, come due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Leaves real time for work on other threads, such as the server's answers.
            Thread.sleep(20);
        }
        // Checked once more after the deadline, so a condition met on the last pass still passes.
        assertTrue("timed out", condition.call());
    }

    /** The number of analytics events of that name whose data holds all the given parts. */
    protected static int eventCount(String name, String... dataParts) {
        int count = 0;
        for (AthenaAnalytics.Event event : AthenaAnalytics.getTrackedEvents()) {
            // A null data becomes "null" here instead of throwing.
            String data = String.valueOf(event.data);
            boolean matches = event.name.equals(name);
            for (String part : dataParts) {
                // Every part must appear; with no parts, each event of that name counts.
                matches &= data.contains(part);
            }
            count += matches ? 1 : 0;
        }
        return count;
    }

    /** Index of the last analytics event of that name, or -1. */
    protected static int eventIndex(String name) {
        List<AthenaAnalytics.Event> events = AthenaAnalytics.getTrackedEvents();
        // Searches from the end, so a repeated event gives its latest position.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** A request of the page (main frame) or of one of its parts, for the given url. */
    protected static WebResourceRequest pageRequest(boolean mainFrame, String url) {
        // Answers only getUrl and isForMainFrame; other boolean methods get false, because a null
        // returned for a primitive would throw on unboxing.
        return (WebResourceRequest) Proxy.newProxyInstance(AdTestBase.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? mainFrame
                        : method.getReturnType() == boolean.class ? false : null);
    }

    /** A failed load, as the engine reports it. */
    protected static WebResourceError pageError() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                // Together with the description this is recorded as "error -2
                // net::ERR_NAME_NOT_RESOLVED", the string the tests look for.
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
