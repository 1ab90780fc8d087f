package com.zero.ta.api.adx;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.zero.ta.AdTestBase;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AInterstitialTest extends AdTestBase {
    @Test
    public void showsTheImageAdFullScreenAndReportsShowClickAndClose() throws Exception {
        AInterstitial interstitial = newInterstitial("interstitial_image");
        interstitial.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
        assertTrue(interstitial.isLoaded() && interstitial.isAdValid());
        interstitial.show();
        ActivityController<TAdActivity> controller = startScreen();
        TAdActivity screen = controller.get();
        // The measurable image sends pre_imp when bound, the show once it was seen long enough.
        // The tracking GETs run in parallel: the impression's must arrive before the click sends its own.
        waitFor(() -> callbacks.contains("show") && server.hits().contains("/track/imp/interstitial_image_a"), true);
        assertTrue(eventIndex("pre_imp") >= 0 && eventIndex("pre_imp") < eventIndex("imp"));

        screen.findViewById(R.id.interstitial_img).performClick();
        waitFor(() -> callbacks.contains("clicked") && server.hits().size() == 2);
        // The screen drops a close within 2 s of a click.
        Thread.sleep(2100);
        screen.findViewById(R.id.close_image).performClick();
        waitFor(() -> callbacks.contains("closed"));
        assertEquals("[/track/imp/interstitial_image_a, /track/click/interstitial_image_a]", server.hits().toString());
        assertTrue(eventIndex("ad_close") > eventIndex("click") && screen.isFinishing());
        controller.destroy();
        interstitial.destroy();
    }

    @Test
    public void aPageErrorOfTheH5AdReachesOnError() throws Exception {
        AInterstitial interstitial = newInterstitial("interstitial_h5");
        interstitial.loadAd();
        waitFor(() -> callbacks.contains("loaded"));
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
        waitFor(() -> callbacks.contains("error -2 net::ERR_NAME_NOT_RESOLVED"));
        interstitial.destroy();
    }

    private AInterstitial newInterstitial(String placement) {
        AInterstitial interstitial = new AInterstitial(placement);
        interstitial.setAdRequest(new TaRequest.TaRequestBuild().setListener(listener).build());
        return interstitial;
    }

    /** Runs the screen that show() started, as the system would. */
    private static ActivityController<TAdActivity> startScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TAdActivity.class, intent).setup();
    }
}
