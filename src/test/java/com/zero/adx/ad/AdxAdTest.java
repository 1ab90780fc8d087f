/*
 * Tests the adx layer below the public API against the local ad server. The request helper starts
 * a loader and blocks until its listener receives ads or an error. One test checks that a batch
 * answer is parsed into ads and that an unknown placement gets NO_FILL. Another checks that a
 * click opens the exposure activity on the landing page unless the deep link resolves. The last
 * covers that activity's answer to an untrusted certificate and to a store link with no app to
 * open it.
 */
package com.zero.adx.ad;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.zero.adx.ad.service.AdxService;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.NativeBean;
import com.zero.ta.AdTestBase;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.ad.InterstitialAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.listener.NativeAdListener;
import com.zero.ta.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdxAdTest extends AdTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRequestGivesTheParsedAdsAndAnUnknownPlacementNoFill() throws Exception {
        // native_1 in the served data file yields two ads from one request.
        Answer answer = request(AdxService.getAdProvider().getBatchAd("native_1"));
        assertNull(answer.error);
        assertEquals(2, answer.ads.size());
        AdBean first = (AdBean) answer.ads.get(0);
        AdBean second = (AdBean) answer.ads.get(1);
        assertEquals("native_1_a", first.adId);
        assertNotNull(first.rid());
        // Both ads share one rid because they came in the same answer.
        assertEquals(first.rid(), second.rid());
        assertTrue(first.fill_ts > 0);
        assertEquals(30, first.adValidTime);
        // Tracking and media URLs are expected under server.getUrl(), so the hits land on the
        // test's own server.
        assertEquals(server.getUrl() + "/track/imp/native_1_a", first.impTrackUrl().get(0));
        assertEquals("Native ad one", first.nativeBean.title);
        assertEquals(server.getUrl() + "/video/native_1_b.mp4", ((NativeBean.Video) second.getVideo()).url);

        // A placement the data has no entry for ends in the error branch: ads stays null and the
        // code is NO_FILL.
        answer = request(AdxService.getAdProvider().getBatchAd("no_such_placement"));
        assertNull(answer.ads);
        assertEquals(TaErrorCode.NO_FILL.getErrorCode(), answer.error.getErrorCode());
    }

    @Test
    public void aClickOpensTheLandingPageOrAResolvableDeepLink() throws Exception {
        InterstitialAd loader = AdxService.getAdProvider().getInterstitialAd("banner_image");
        AdInfo2 ad = request(loader).ads.get(0);
        String landingPage = server.getUrl() + "/landing/banner_image";
        // A deep link that no activity resolves falls back to the landing page.
        ad.setDeepLink("zeroexample://ad/1");

        // No activity resolves the deep link yet, so the click starts TAdExposureActivity with the
        // landing page as its "url" extra.
        assertTrue(loader.openClick(app, null, ad));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(landingPage, started.getStringExtra("url"));
        // The activity is built from the very intent that was started, proving that the extra it
        // carries is what its WebView loads.
        TAdExposureActivity screen = Robolectric.buildActivity(TAdExposureActivity.class, started).setup().get();
        WebView webView = screen.findViewById(R.id.wv_webview);
        assertEquals(landingPage, shadowOf(webView).getLastLoadedUrl());

        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.target";
        target.activityInfo.name = "com.example.target.MainActivity";
        // Once the package manager resolves the deep link, the same click starts ACTION_VIEW on it
        // instead of the landing page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("zeroexample://ad/1")), target);

        assertTrue(loader.openClick(app, null, ad));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("zeroexample://ad/1", started.getDataString());
    }

    @Test
    public void theLandingPageOpensNoPageWithAnUntrustedCertificateAndClosesWithoutAStoreApp() throws Exception {
        String landingPage = server.getUrl() + "/landing/banner_image";
        TAdExposureActivity screen = Robolectric.buildActivity(TAdExposureActivity.class,
                new Intent(app, TAdExposureActivity.class).putExtra("url", landingPage)).setup().get();
        WebView webView = screen.findViewById(R.id.wv_webview);
        final List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The client receives the error directly, as the engine would deliver it; the SDK answers
        // with a dialog whose positive button is GONE, so only the negative choice remains.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, landingPage));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The negative button must reach handler.cancel() once, with no proceed(), and finish the
        // screen; the idle runs the click's posted work first.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", answers.toString());
        assertTrue(screen.isFinishing());

        // A store link, and no store app on the device.
        shadowOf(app).checkActivities(true);
        screen = Robolectric.buildActivity(TAdExposureActivity.class, new Intent(app, TAdExposureActivity.class)
                .putExtra("url", "market://details?id=com.example.target")).setup().get();
        assertTrue(screen.isFinishing());
    }

    /**
     * Only one field ends up set; request() returns as soon as either is non-null.
     */
    private static class Answer {
        List<AdInfo2> ads;
        TaErrorCode error;
    }

    /**
     * Starts the loader's request and waits for its answer.
     */
    private static Answer request(com.zero.ta.common.ad.BaseAd loader) throws Exception {
        // Replaces any listener the loader had; both callbacks write into the same Answer.
        final Answer answer = new Answer();
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(List<AdInfo2> ads) {
                answer.ads = ads;
            }

            @Override
            public void onError(TaErrorCode errorCode) {
                answer.error = errorCode;
            }
        });
        // loadAds must report that it started; then waitFor from AdTestBase idles the main looper
        // for up to ~10 s and fails with "timed out" if neither callback has come.
        assertTrue(loader.loadAds());
        waitFor(() -> answer.ads != null || answer.error != null);
        return answer;
    }
}
