package com.zero.example;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ANative;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.api.view.HippoNativeView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.constant.TaErrorCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The native format as an app uses it: an ANative loads the placement's ads, the app prints each
 * ad, builds a small layout (title, description, a MediaView, a call-to-action button) for the
 * first ad, registers it and taps the button; then it registers the video ad into a MediaView of
 * its own and presses play.
 */
class NativeExample {

    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final List<String> callbacks = new ArrayList<>();
        final List<AdInfo> ads = new ArrayList<>();
        ANative nativeAd = new ANative(placement);
        nativeAd.setAdRequest(new TaRequest.TaRequestBuild().setListener(new AdListener() {
            @Override
            public void onAdLoaded(AdInfo ad) {
                print(callbacks, "onAdLoaded " + ad.getTitle());
                ads.add(ad);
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
            public void onNativeVideoPlay(String msg) {
                print(callbacks, "onNativeVideoPlay " + msg);
            }

            @Override
            public void onMediaDownloaded(AdInfo ad) {
                print(callbacks, "onMediaDownloaded " + ad.getTitle());
            }

            @Override
            public void onTimeOut() {
                print(callbacks, "onTimeOut");
            }

            @Override
            public void onError(TaErrorCode errorCode) {
                print(callbacks, "onError " + errorCode);
            }
        }).build());
        nativeAd.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isLoading after loadAd: " + nativeAd.isLoading());
        ExampleRunner.waitFor(() -> ads.size() == 2);
        System.out.println("isLoading once loaded: " + nativeAd.isLoading());
        for (AdInfo ad : ads) {
            System.out.println("ad: title=\"" + ad.getTitle() + "\" description=\"" + ad.getDescription()
                    + "\" callToAction=\"" + ad.getAdCallToAction() + "\" image="
                    + ad.getImage().getWidth() + "x" + ad.getImage().getHeight() + " icon="
                    + ad.getIconImage().getWidth() + "x" + ad.getIconImage().getHeight());
        }

        // The first ad in the app's own layout, inside the SDK's HippoNativeView.
        final AdInfo first = ads.get(0);
        HippoNativeView adView = new HippoNativeView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(16, 16, 16, 16);
        TextView title = new TextView(activity);
        title.setText(first.getTitle());
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        TextView description = new TextView(activity);
        description.setText(first.getDescription());
        description.setTextColor(Color.DKGRAY);
        MediaView mediaView = new MediaView(activity);
        Button callToAction = new Button(activity);
        callToAction.setText(first.getAdCallToAction());
        layout.addView(title);
        layout.addView(description);
        layout.addView(mediaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        layout.addView(callToAction);
        adView.addView(layout);
        activity.container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        nativeAd.registerViews(adView, mediaView, Arrays.asList(title, callToAction), first);
        waitForImpression(callbacks);
        ExampleRunner.savePng(activity.container, "native");

        nativeAd.downloadMedia(first);
        ExampleRunner.waitFor(() -> callbacks.contains("onMediaDownloaded " + first.getTitle()));

        final int hitsBefore = server.hits().size();
        tap(callToAction);
        ExampleRunner.waitFor(() -> callbacks.contains("onAdClicked") && server.hits().size() > hitsBefore);
        System.out.println("tracking hits of the click: " + server.hits().subList(hitsBefore, server.hits().size()));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("click opened: " + (opened == null ? null
                : opened.getComponent().getShortClassName() + " url=" + opened.getStringExtra("url")));

        // The video ad: its cover with the play icon, then the video page on play.
        AdInfo video = ads.get(1);
        MediaView videoView = new MediaView(activity);
        activity.container.removeAllViews();
        activity.container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        nativeAd.registerViews(videoView, videoView, new ArrayList<View>(), video);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("video ad: mime=" + videoView.getMime() + " play icon shown="
                + (videoView.getVideoPlayIcon() != null && videoView.getVideoPlayIcon().getParent() == videoView));
        ExampleRunner.savePng(activity.container, "native-video");
        videoView.getVideoPlayIcon().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) videoView.getChildAt(0);
        System.out.println("video page loaded: " + shadowOf(page).getLastLoadedUrl());

        nativeAd.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + callbacks);
    }

    /** Lets the clock run until the ad's impression is counted. */
    private static void waitForImpression(List<String> callbacks) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!callbacks.contains("onAdShow") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        ExampleRunner.waitFor(() -> callbacks.contains("onAdShow"));
    }

    /** A finger down and up in the middle of the view. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        down.setLocation(view.getWidth() / 2f, view.getHeight() / 2f);
        up.setLocation(view.getWidth() / 2f, view.getHeight() / 2f);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private static void print(List<String> callbacks, String callback) {
        System.out.println("listener: " + callback);
        callbacks.add(callback);
    }
}
