/*
 * Starts image downloads through DownLoadRequest and turns each outcome into listener callbacks,
 * an ImageView update, or state on a TaNativeInfo.Image bean. Every request's success and error
 * callback ends in reportImageDownload, which sends an "img_down" tracking event unless the
 * AthenaParam is null or the URL empty. The two batch methods create one AtomicInteger per batch,
 * starting at the list size. Every request callback of that batch counts it down, and whichever
 * callback brings it to zero ends the batch for the caller. The callbacks run independently, so
 * completion never depends on the order in which downloads finish.
 */
package com.zero.ta.common.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.zero.ta.common.athena.AthenaTracker;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDownloadHelper {

    /**
     * Downloads one URL with preCache passed through to the request. The listener hears the
     * outcome before the report is sent: result 1 with reason 0 on success, or result 0 with the
     * request's error code on failure.
     */
    public static void downloadImage(final AthenaParam param, @NonNull final String url,
                                     @NonNull boolean preCache, final ImageListener listener) {
        new DownLoadRequest().setPreCache(preCache)
                .setListener(new DrawableResponseListener() {

                @Override
                public void onRequestSuccess(int status, Drawable result) {
                    AdLogUtil.LOG.d("image cache success");
                    listener.onImagesCached();
                    reportImageDownload(param, url, 1, 0);
                }

                @Override
                protected void onRequestError(TaErrorCode code) {
                    AdLogUtil.LOG.e("image load fail," + code.toString());
                    listener.onImagesFailedToCache(code);
                    reportImageDownload(param, url, 0, code.getErrorCode());
                }
            }).setUrl(url).netRequestPreExecute();
    }

    /**
     * Has no listener. On success a non-null drawable is put on the view; a failure only logs and
     * reports, so the view keeps whatever it showed before.
     */
    public static void loadImageView(final AthenaParam param, @NonNull final String url, @NonNull final ImageView imageView) {
        new DownLoadRequest()
                .setListener(new DrawableResponseListener() {

                @Override
                public void onRequestSuccess(int status, Drawable drawable) {
                    AdLogUtil.LOG.d("image cache success");
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                    reportImageDownload(param, url, 1, 0);
                }

                @Override
                protected void onRequestError(TaErrorCode code) {
                    AdLogUtil.LOG.e("image load fail," + code.toString());
                    reportImageDownload(param, url, 0, code.getErrorCode());
                }
            }).setUrl(url).netRequestPreExecute();
    }

    /**
     * 批量缓存图片
     */
    public static void preCacheImages(final AthenaParam param, @NonNull final List<String> imageUrls, @NonNull final ImageListener listener) {
        // The counter starts at the full list size, empty URLs included; an empty URL starts no
        // request and counts down at once, and an empty list is cached at once.
        final AtomicInteger imagesLeft = new AtomicInteger(imageUrls.size());
        // Set by the first error. Once it is true, no later countdown may fire onImagesCached, so
        // the listener gets either the first failure or a single onImagesCached, never both.
        final AtomicBoolean hasFailed = new AtomicBoolean(false);
        if (imageUrls.isEmpty()) {
            listener.onImagesCached();
        }
        for (final String url : imageUrls) {
            if (!TextUtils.isEmpty(url)) {
                AdLogUtil.LOG.d("request url:" + url);
                new DownLoadRequest()
                        .setPreCache(true)
                        .setListener(
                                new DrawableResponseListener() {

                                @Override
                                public void onRequestSuccess(int status, Drawable drawable) {
                                    AdLogUtil.LOG.d("image cache success");
                                    // With three URLs the counter goes 3, 2, 1, 0. Only the
                                    // callback that takes it to 0 may fire onImagesCached, and
                                    // only if no error has set hasFailed.
                                    if (imagesLeft.decrementAndGet() == 0 && !hasFailed.get()) {
                                        listener.onImagesCached();
                                    }
                                    reportImageDownload(param, url, 1, 0);
                                }

                                @Override
                                protected void onRequestError(TaErrorCode code) {
                                    // only the first failure is reported to the listener
                                    AdLogUtil.LOG.e("image cache fail," + code.toString());
                                    // Failure is marked before the decrement, so a success that
                                    // later brings the count to zero already sees hasFailed and
                                    // stays silent.
                                    final boolean first = hasFailed.getAndSet(true);
                                    imagesLeft.decrementAndGet();
                                    if (!first) {
                                        listener.onImagesFailedToCache(code);
                                    }
                                    // Every failure is still reported to tracking, even the ones
                                    // not forwarded to the listener.
                                    reportImageDownload(param, url, 0, code.getErrorCode());
                                }
                            }).setUrl(url).netRequestPreExecute();
            } else if (imagesLeft.decrementAndGet() == 0 && !hasFailed.get()) {
                listener.onImagesCached();
            }
        }
    }

    /**
     * 缓存列表里的图片资源，该列表的基元素是 {@link TaNativeInfo.Image}
     */
    public static void preCacheNativeImageList(final AthenaParam param, @NonNull final List<TaNativeInfo.Image> images, @NonNull final ImageListener listener) {
        // Failures count down the same way as successes, and the outer listener always gets
        // onImagesCached, never a failure. A null image or null URL is reported by
        // cacheNativeImage as a failure, so it counts down too; an empty list is cached at once.
        final AtomicInteger imagesLeft = new AtomicInteger(images.size());
        if (images.isEmpty()) {
            listener.onImagesCached();
        }
        for (TaNativeInfo.Image image : images) {
            // Each image gets its own inner listener that only counts down. The caller's listener
            // is never handed to cacheNativeImage, so per-image error codes do not reach it.
            cacheNativeImage(param, image, new ImageListener() {
                @Override
                public void onImagesCached() {
                    if (imagesLeft.decrementAndGet() == 0) {
                        listener.onImagesCached();
                    }
                }

                @Override
                public void onImagesFailedToCache(final TaErrorCode errorCode) {
                    // A failed image still counts toward completion. With two images where one
                    // fails, the counter goes 2, 1, 0 and the caller still hears onImagesCached.
                    if (imagesLeft.decrementAndGet() == 0) {
                        listener.onImagesCached();
                    }
                }
            });
        }
    }

    /**
     * The listener may be null. A null image or null URL returns with a failure callback and no
     * report.
     */
    private static void cacheNativeImage(final AthenaParam param, @NonNull final TaNativeInfo.Image image, final ImageListener listener) {
        if (image == null || image.getImgUrl() == null) {
            AdLogUtil.LOG.d("image url is null");
            if (listener != null) {
                listener.onImagesFailedToCache(new TaErrorCode(10000, "image url is null"));
            }
            return;
        }
        final String url = image.getImgUrl();
        AdLogUtil.LOG.d("开始缓存图片，request url:" + url);
        // image.preCache goes to the request and also decides below whether the downloaded
        // drawable is stored on the bean.
        new DownLoadRequest().setPreCache(image.preCache).setListener(new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int status, Drawable drawable) {
                AdLogUtil.LOG.d("图片缓存成功，image cache success");
                // The bean is marked cached on any success. A drawable is stored only when
                // preCache is false and a drawable came back, so a pre-cache download never stores
                // one here.
                image.setCached(true);
                if (!image.preCache && drawable != null) {
                    image.setDrawable(drawable);
                }
                if (listener != null) {
                    listener.onImagesCached();
                }
                reportImageDownload(param, url, 1, 0);
            }

            @Override
            protected void onRequestError(final TaErrorCode code) {
                AdLogUtil.LOG.e("图片缓存失败，url:" + image.getImgUrl() + ", " + code.toString());
                if (listener != null) {
                    // The error code is passed on unchanged, but the message is rebuilt to carry
                    // the image URL.
                    listener.onImagesFailedToCache(
                            new TaErrorCode(code.getErrorCode(), "cache image fail, url:"
                                    + image.getImgUrl() + ", " + code.getErrorMessage())
                    );
                }
                reportImageDownload(param, url, 0, code.getErrorCode());
            }
        }).setUrl(url).netRequestPreExecute();
    }

    /**
     * In preCacheImages exactly one of these ends a batch; preCacheNativeImageList only ever calls
     * onImagesCached.
     */
    public interface ImageListener {

        void onImagesCached();

        void onImagesFailedToCache(TaErrorCode errorCode);
    }

    /**
     * A null param or empty URL sends nothing, so callers may pass a null param to skip tracking.
     * Otherwise the base key is built from pid, rid, adType and sdkVersion, then url, reason and
     * result are added and the event is tracked under apiType.
     */
    private static void reportImageDownload(AthenaParam param, String url, int result, int reason) {
        if (param == null || TextUtils.isEmpty(url)) return;
        TrackData data = AthenaTracker.getAthenaBaseKey(param.pid, param.rid, param.adType, param.sdkVersion, "img_down");
        data.add("url", url).add("reason", reason).add("result", result);
        AthenaTracker.track(param.apiType, "img_down", data);
    }

    /**
     * Carries the tracking fields copied into each img_down event. The constructor takes them in
     * the order apiType, pid, rid, adType, sdkVersion, which differs from the field order.
     */
    public static class AthenaParam {
        public int apiType;
        public int adType;
        public String pid;
        public String rid;
        public String sdkVersion;

        public AthenaParam(int apiType, String pid, String rid, int adType, String sdkVersion) {
            this.apiType = apiType;
            this.pid = pid;
            this.rid = rid;
            this.adType = adType;
            this.sdkVersion = sdkVersion;
        }
    }
}
