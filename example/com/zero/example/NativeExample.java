/*
 * Runs the native ad format end to end in the example app. An ANative loads the placement, and the
 * listener collects each ad, which is printed along with the first video ad found. The first ad is
 * then laid out inside a HippoNativeView and registered. The run waits for its impression and
 * media download, then taps its button until both the click callback and a new server hit arrive.
 * If there is a video ad, it is registered into its own MediaView and its play icon is clicked.
 * The run ends by destroying the ad.
 */
package com.zero.example;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.stub.AdServer;
import com.zero.ta.api.adx.ANative;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.api.view.HippoNativeView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.bean.AdDrawable;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The native format as an app uses it: an ANative loads the placement's ads, the app prints each
 * ad, builds a small layout (title, description, a MediaView, a call-to-action button) for the
 * first ad, registers it and taps the button; then it registers the video ad (mime 3), if any,
 * into a MediaView of its own and presses play.
 */
class NativeExample {

    /**
     * Needs the load to yield at least one ad, because the layout step reads listener.ads.get(0)
     * with no check.
     */
    static void run(ExampleActivity activity, String placement, AdServer server) throws Exception {
        final PrintingListener listener = new PrintingListener();
        ANative nativeAd = new ANative(placement);
        nativeAd.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        nativeAd.loadAd();
        // Runs the tasks the load posted to the main looper, so the isLoading value printed next
        // reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isLoading after loadAd: " + nativeAd.isLoading());
        // Waits until the ad stops reporting loading, so that listener.ads holds every ad that
        // onAdLoaded(AdInfo) appended.
        ExampleRunner.waitFor(listener, () -> !nativeAd.isLoading());
        System.out.println("isLoading once loaded: " + nativeAd.isLoading() + ", ads: " + listener.ads.size());
        AdInfo video = null;
        for (AdInfo ad : listener.ads) {
            // The mime is read through an AdDrawable cast, so each ad's image must be an
            // AdDrawable or this throws ClassCastException.
            int mime = ((AdDrawable) ad.getImage()).getMime();
            // Only the first mime-3 ad is kept; with mimes [1, 3, 3] the second ad becomes the
            // video and the third is ignored.
            if (mime == 3 && video == null) {
                video = ad;
            }
            System.out.println("ad: mime=" + mime + " title=\"" + ad.getTitle() + "\" description=\"" + ad.getDescription()
                    + "\" callToAction=\"" + ad.getAdCallToAction() + "\" image="
                    + ad.getImage().getWidth() + "x" + ad.getImage().getHeight() + " icon="
                    + ad.getIconImage().getWidth() + "x" + ad.getIconImage().getHeight());
        }

        // The first ad in the app's own layout, inside the SDK's HippoNativeView.
        final AdInfo first = listener.ads.get(0);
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
        // The media view fills the layout's width at a fixed 300 px height; the other three views
        // use the default wrap sizes.
        layout.addView(mediaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        layout.addView(callToAction);
        adView.addView(layout);
        activity.container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The SDK gets the outer HippoNativeView, the media view, a list holding the title and
        // button, and the ad; the tap further down lands on callToAction, one of the listed views.
        nativeAd.registerViews(adView, mediaView, Arrays.asList(title, callToAction), first);
        // The screenshot is saved only after the impression, so the saved picture shows the ad as
        // it was counted.
        ExampleRunner.waitForImpression(listener.callbacks);
        ExampleRunner.savePng(activity.container, "native");

        nativeAd.downloadMedia(first);
        // The string matches PrintingListener's format exactly, e.g. "onMediaDownloaded Native ad
        // one"; a title that differs from first.getTitle() would never match and the wait would
        // run out.
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onMediaDownloaded " + first.getTitle()));

        // Counting hits now lets the print below show only what the click caused, via
        // subList(hitsBefore, size).
        final int hitsBefore = server.hits().size();
        // The finger lands on the screen in the middle of the button.
        int[] at = new int[2];
        callToAction.getLocationOnScreen(at);
        // getLocationOnScreen gives the top-left corner, so half the size is added; a 200x48
        // button at (16, 400) is tapped at (116, 424). The tap goes to the decor view so it is
        // routed through the window's view tree like a real touch.
        ExampleRunner.tap(activity.getWindow().getDecorView(), at[0] + callToAction.getWidth() / 2f, at[1] + callToAction.getHeight() / 2f);
        // Waits for both the callback and at least one new tracking hit, because they can arrive
        // in either order.
        ExampleRunner.waitFor(() -> listener.callbacks.contains("onAdClicked") && server.hits().size() > hitsBefore);
        System.out.println("tracking hits of the click: " + server.hits().subList(hitsBefore, server.hits().size()));
        ExampleRunner.printClickOpened();

        // The video ad (mime 3): its cover with the play icon, then the video page on play.
        if (video == null) {
            System.out.println("no video ad: nothing to play");
        } else {
            playVideo(activity, nativeAd, video);
        }

        nativeAd.destroy();
        // destroy() does its teardown in a main-thread task, so the looper is idled before the
        // final callbacks are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks: " + listener.callbacks);
    }

    /**
     * One MediaView acts as both the ad container and the media view, and the list of extra views
     * is empty.
     */
    private static void playVideo(ExampleActivity activity, ANative nativeAd, AdInfo video) throws Exception {
        MediaView videoView = new MediaView(activity);
        // Clears the first ad's layout so the screenshot and getChildAt(0) below see only the
        // video view.
        activity.container.removeAllViews();
        activity.container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        nativeAd.registerViews(videoView, videoView, new ArrayList<View>(), video);
        shadowOf(Looper.getMainLooper()).idle();
        // The icon counts as shown only if it exists and its direct parent is videoView.
        System.out.println("video ad: mime=" + videoView.getMime() + " play icon shown="
                + (videoView.getVideoPlayIcon() != null && videoView.getVideoPlayIcon().getParent() == videoView));
        ExampleRunner.savePng(activity.container, "native-video");
        videoView.getVideoPlayIcon().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the play click is idled, the view's first child is expected to be the WebView that
        // loads the video page; the cast throws if it is something else.
        WebView page = (WebView) videoView.getChildAt(0);
        System.out.println("video page loaded: " + shadowOf(page).getLastLoadedUrl());
    }
}
