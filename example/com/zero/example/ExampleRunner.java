package com.zero.example;

import android.os.Looper;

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

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric (the host) against the stand-in ad server:
 * ExampleRunner FORMAT [PLACEMENT] [ADS_FILE]. FORMAT "init" inits the SDK and prints the config
 * it stored. It prints the analytics events and the tracking hits.
 */
public class ExampleRunner {

    public static void main(String[] args) {
        System.setProperty("example.format", args.length > 0 ? args[0] : "init");
        System.setProperty("example.placement", args.length > 1 ? args[1] : "");
        System.setProperty("example.ads", args.length > 2 ? args[2] : "stubs/data/ads.json");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            AdServer server = new AdServer(System.getProperty("example.ads"));
            System.setProperty("adx.server.url", server.getUrl());
            System.out.println("stand-in ad server at " + server.getUrl());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            waitFor(() -> AdxPreferences.getInstance().getLong("config_last_load", 0) > 0);
            AdxPreferences preferences = AdxPreferences.getInstance();
            System.out.println("stored config: isAllowSkipOut=" + preferences.getBoolean("isAllowSkipOut", true)
                    + " config_load_intervaltime=" + preferences.getInt("config_load_intervaltime", -1)
                    + " silence_days=" + preferences.getInt("silence_days", -1)
                    + " sensitive_keywords=" + preferences.getStringSet("sensitive_keywords", null));
            System.out.println("analytics events: " + AthenaAnalytics.getTrackedEvents());
            System.out.println("tracking hits: " + server.hits());
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
