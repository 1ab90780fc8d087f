/*
 * Checks how ImageCacheUtils and TypedCallback report answers they cannot use: a test-server page
 * that is not an image, and a body that is not JSON of the expected type. Both callbacks write
 * into the shared results list. The in-order caching case also checks, through tracked img_down
 * events, that caching stops at the first failure.
 */
package com.zero.ta.common.request;

import android.os.Looper;

import com.zero.adx.data.bean.response.AdSyncConfig;
import com.zero.ta.AdTestBase;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.utils.ImageCacheUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * How answers that are no image or no JSON reach the caller, and the order of cached images. Real
 * image decoding (native graphics) tells an image from other bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResponseHandlingTest extends AdTestBase {
    /**
     * A CopyOnWriteArrayList can be read by the test while callbacks add to it from other threads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Records "success", or "failure" followed by the numeric error code.
     */
    private final ImageCacheUtils.CacheCallback cacheCallback = new ImageCacheUtils.CacheCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(TaErrorCode errorCode) {
            results.add("failure " + errorCode.getErrorCode());
        }
    };

    @Test
    public void anAnswerThatIsNoImageFailsAndCachingInOrderStopsAtTheFirstFailure() throws Exception {
        // The landing page answers with content that is not an image, so decoding it fails.
        String notAnImage = server.getUrl() + "/landing/banner_image";
        ImageCacheUtils.cacheImageWithResult(null, notAnImage, 1, cacheCallback);
        waitFor(() -> results.size() == 1);
        // A response that is not an image fails with code 9013.
        assertEquals("[failure 9013]", results.toString());

        results.clear();
        // Three images: a red one that decodes, the page that does not, and a green one.
        List<AdDrawable> images = Arrays.asList(new AdDrawable(1, null, null, server.getUrl() + "/img/FF0000/10x10.png"),
                new AdDrawable(1, null, null, notAnImage), new AdDrawable(1, null, null, server.getUrl() + "/img/00FF00/10x10.png"));
        for (AdDrawable image : images) {
            image.requestType = 1;
        }
        // The pid "in_order" in the track info lets the event counts below pick out this run's
        // downloads.
        ImageCacheUtils.cacheImagesInOrder(new ImageCacheUtils.CacheTrackInfo(2, "in_order", "rid", 1, "ADX"),
                images, cacheCallback, false);
        waitFor(() -> results.size() == 1);
        // The pause and the looper idle give any late callback time to arrive, so the single
        // result is checked after the fact, not just first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failure 9013]", results.toString());
        // The first image is cached, the second fails, the third is never asked for.
        assertEquals(1, eventCount("img_down", "pid=in_order,", "result=1"));
        assertEquals(2, eventCount("img_down", "pid=in_order,"));
    }

    @Test
    public void aBodyThatIsNoJsonOfTheTypeIsAFailure() {
        TypedCallback<AdSyncConfig> callback = new TypedCallback<AdSyncConfig>() {
            @Override
            protected void onRequestSuccess(int requestId, AdSyncConfig result) {
                results.add("success");
            }

            @Override
            protected void onRequestFailure(TaErrorCode error) {
                results.add("failure");
            }
        };
        // A 200 response does not count as success when its body cannot be parsed as AdSyncConfig.
        callback.onResponse(200, "no json");
        // Lets work posted to the main looper run, so the failure is delivered before results is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failure]", results.toString());
    }
}
