package com.zero.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.ga.AthenaAnalytics;
import com.zero.adx.data.preference.AdxPreferences;
import com.zero.stub.AdServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric (the host) against the stand-in ad server:
 * ExampleRunner FORMAT [PLACEMENT] [ADS_FILE]. FORMAT "init" inits the SDK and prints the config
 * it stored; a format shows that format's ad. It prints the analytics events and the tracking hits,
 * and a format saves a PNG of the screen as example-FORMAT.png.
 */
public class ExampleRunner {

    public static void main(String[] args) {
        // JUnitCore creates Host itself and passes it no arguments, so the arguments travel as
        // system properties; with none the format is "init" and the placement empty.
        System.setProperty("example.format", args.length > 0 ? args[0] : "init");
        System.setProperty("example.placement", args.length > 1 ? args[1] : "");
        System.setProperty("example.ads", args.length > 2 ? args[2] : "stubs/data/ads.json");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the run had no failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics make view.draw paint real pixels, so the PNG from savePng shows the views.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            AdServer server = new AdServer(System.getProperty("example.ads"));
            // Set before the activity is built, so the SDK init in onCreate already sees this
            // server's url.
            System.setProperty("adx.server.url", server.getUrl());
            System.out.println("stand-in ad server at " + server.getUrl());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // config_last_load keeps its default 0 until a config load has been stored.
            waitFor(() -> AdxPreferences.getInstance().getLong("config_last_load", 0) > 0);
            AdxPreferences preferences = AdxPreferences.getInstance();
            // The defaults (true, -1, null) show up in the output when a key was never stored.
            System.out.println("stored config: isAllowSkipOut=" + preferences.getBoolean("isAllowSkipOut", true)
                    + " config_load_intervaltime=" + preferences.getInt("config_load_intervaltime", -1)
                    + " silence_days=" + preferences.getInt("silence_days", -1)
                    + " sensitive_keywords=" + preferences.getStringSet("sensitive_keywords", null));
            String format = System.getProperty("example.format");
            String placement = System.getProperty("example.placement");
            try {
                switch (format) {
                    case "init":
                        break;
                    case "banner": BannerExample.run(activity, placement, server); break;
                    case "splash": SplashExample.run(activity, placement, server); break;
                    case "interstitial": InterstitialExample.run(activity, placement, server); break;
                    case "native": NativeExample.run(activity, placement, server); break;
                    default:
                        throw new IllegalArgumentException("unknown format " + format);
                }
            } catch (AdFailed failed) {
                System.out.println("example ends: " + failed.getMessage());
            }
            System.out.println("analytics events: " + AthenaAnalytics.getTrackedEvents());
            System.out.println("tracking hits: " + server.hits());
            server.stop();
        }
    }

    /** Draws the view into example-NAME.png. */
    static void savePng(View view, String name) throws Exception {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("example-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved example-" + name + ".png");
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline: the condition is checked before each round, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main-looper tasks due now, then sleeps so work on other threads, such as
            // network calls, can finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As waitFor, but ends the example once the listener reports an error. */
    static void waitFor(PrintingListener listener, Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            for (String callback : listener.callbacks) {
                if (callback.startsWith("onError")) {
                    // Any onError in the list ends the wait, even one reported before this wait
                    // began.
                    throw new AdFailed("the listener reported " + callback);
                }
            }
            return condition.call();
        });
    }

    /** The ad failed as the SDK reports it: the example prints why and ends normally. */
    static class AdFailed extends RuntimeException {
        AdFailed(String message) {
            super(message);
        }
    }

    /** Lets the clock run until the ad's impression is counted: a measurable ad must be on screen for a while. */
    static void waitForImpression(List<String> callbacks) throws Exception {
        waitFor(() -> {
            // Each round moves the looper clock on 200 ms, so a time-based impression check fires
            // without waiting that long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return callbacks.contains("onAdShow");
        });
    }

    /** The screen the app started last (taking it off the list), or null. */
    static Intent startedScreen() {
        // Each call takes the oldest started screen off the list, so a second call returns the
        // next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Prints the screen a click opened and the url it was given. */
    static void printClickOpened() {
        Intent opened = startedScreen();
        System.out.println("click opened: " + (opened == null ? null : opened.getComponent().getClassName() + " url=" + opened.getStringExtra("url")));
    }

    /** A finger down and up at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down at the same point, so the pair reads as a tap and not a move.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // x and y are relative to the view given; events are recycled after dispatch.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
