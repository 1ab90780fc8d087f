package com.zero.example;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.ga.AthenaAnalytics;
import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ASplash;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.widget.CountTimeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The splash as an app shows it: an ASplash over the activity, loaded twice (the SDK shows the ad
 * it cached on an earlier load, so the first load only caches), shown above a logo strip, its ad
 * clicked and then its skip button clicked.
 */
class SplashExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final List<String> callbacks = new ArrayList<>();
        ASplash splash = new ASplash(activity, placement);
        activity.container.addView(splash, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        splash.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                print(callbacks, "onAdLoaded");
            }

            @Override
            public void onAdShow() {
                print(callbacks, "onAdShow");
            }

            @Override
            public void onAdClicked() {
                print(callbacks, "onAdClicked");
            }

            @Override
            public void onError(TaErrorCode errorCode) {
                print(callbacks, "onError " + errorCode);
            }
        }).build());
        splash.setSkipListener(new OnSkipListener() {
            @Override
            public void onClick() {
                print(callbacks, "skip onClick");
            }

            @Override
            public void onTimeEnd() {
                print(callbacks, "skip onTimeEnd");
            }
        });

        System.out.println("first load: the ad is fetched and its image cached");
        splash.loadAd();
        ExampleRunner.waitFor(() -> hasEvent("img_down"));
        System.out.println("second load: the cached ad is prepared");
        splash.loadAd();
        ExampleRunner.waitFor(() -> callbacks.contains("onAdLoaded"));

        TextView logo = new TextView(activity);
        logo.setText("Example App");
        logo.setTextSize(24);
        logo.setGravity(Gravity.CENTER);
        logo.setTextColor(Color.DKGRAY);
        logo.setBackgroundColor(Color.WHITE);
        splash.show(logo);
        // A measurable ad's impression needs it on screen for a while, so the clock runs too.
        ExampleRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return callbacks.contains("onAdShow");
        });
        ExampleRunner.savePng(activity.container, "splash");

        // The splash's content: the ad image, the "Ad" mark and the skip button.
        ViewGroup content = (ViewGroup) splash.getChildAt(0);
        View adView = content.getChildAt(0);
        CountTimeView skipView = (CountTimeView) content.getChildAt(2);
        System.out.println("skip button shows \"" + skipView.getText() + "\"");

        adView.performClick();
        ExampleRunner.waitFor(() -> callbacks.contains("onAdClicked"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("click opened: " + (opened == null ? null
                : opened.getComponent().getShortClassName() + " url=" + opened.getStringExtra("url")));

        skipView.performClick();
        ExampleRunner.waitFor(() -> hasEvent("skip"));
        splash.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + callbacks);
    }

    private static void print(List<String> callbacks, String callback) {
        System.out.println("listener: " + callback);
        callbacks.add(callback);
    }

    private static boolean hasEvent(String name) {
        for (AthenaAnalytics.Event event : AthenaAnalytics.getTrackedEvents()) {
            if (event.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
