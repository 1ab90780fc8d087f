package com.zero.example;

import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;
import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ASplash;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.widget.CountTimeView;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The splash as an app shows it: an ASplash over the activity, loaded twice (the SDK shows the ad
 * it cached on an earlier load, so the first load only caches), shown above a logo strip, its ad
 * clicked and then its skip button clicked.
 */
class SplashExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final PrintingListener listener = new PrintingListener();
        ASplash splash = new ASplash(activity, placement);
        activity.container.addView(splash, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        splash.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        splash.setSkipListener(new OnSkipListener() {
            @Override
            public void onClick() {
                listener.print("skip onClick");
            }

            @Override
            public void onTimeEnd() {
                listener.print("skip onTimeEnd");
            }
        });

        System.out.println("first load: the ad is fetched and its image cached");
        splash.loadAd();
        // The first load only caches and brings no onAdLoaded, so the wait is on the img_down
        // analytics event.
        ExampleRunner.waitFor(() -> {
            // The first load reports a failure only in its load_result event, with result 0.
            AthenaAnalytics.Event failed = firstEvent("load_result", data -> Integer.valueOf(0).equals(data.getValues().get("result")));
            if (failed != null) {
                throw new ExampleRunner.AdFailed("the first load failed: " + failed);
            }
            return hasEvent("img_down");
        });
        System.out.println("second load: the cached ad is prepared");
        splash.loadAd();
        // The second load prepares the cached ad and reports onAdLoaded.
        ExampleRunner.waitFor(listener, () -> listener.callbacks.contains("onAdLoaded"));

        TextView logo = new TextView(activity);
        logo.setText("Example App");
        logo.setTextSize(24);
        logo.setGravity(Gravity.CENTER);
        logo.setTextColor(Color.DKGRAY);
        logo.setBackgroundColor(Color.WHITE);
        // The logo is the strip shown below the ad.
        splash.show(logo);
        ExampleRunner.waitForImpression(listener.callbacks);
        ExampleRunner.savePng(activity.container, "splash");

        // The splash's content: the ad image, the "Ad" mark and the skip button.
        ViewGroup content = (ViewGroup) splash.getChildAt(0);
        View adView = content.getChildAt(0);
        CountTimeView skipView = (CountTimeView) content.getChildAt(2);
        System.out.println("skip button shows \"" + skipView.getText() + "\"");

        adView.performClick();
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onAdClicked"));
        ExampleRunner.printClickOpened();

        skipView.performClick();
        // A skip click shows up as the "skip" analytics event, so the wait is on that event.
        ExampleRunner.waitFor(() -> hasEvent("skip"));
        splash.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + listener.callbacks);
    }

    private static boolean hasEvent(String name) {
        // Any data matches, so the first event with the name counts.
        return firstEvent(name, data -> true) != null;
    }

    /** The first tracked event of that name whose data matches, or null. */
    private static AthenaAnalytics.Event firstEvent(String name, Predicate<TrackData> matches) {
        // Events are scanned in tracked order, so the earliest match wins.
        for (AthenaAnalytics.Event event : AthenaAnalytics.getTrackedEvents()) {
            if (event.name.equals(name) && matches.test(event.data)) {
                return event;
            }
        }
        return null;
    }
}
