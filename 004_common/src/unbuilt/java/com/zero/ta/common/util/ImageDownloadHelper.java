/*
 * Downloads ad images through DownLoadRequest and reports each outcome to an ImageListener, an
 * ImageView or a TaNativeInfo.Image, while each request also sends an img_down tracking event
 * through trackResult. The single-image methods wire one DrawableResponseListener per URL. The two
 * list methods share an AtomicInteger countdown across their per-image callbacks, so the caller
 * gets one batch-level answer. preCacheNativeImageList goes through cacheNativeImage for each
 * image. AthenaParam carries the ids used for tracking and may be null, in which case nothing is
 * tracked.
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
     * Callbacks for the download methods; for the list methods, one call stands for the whole
     * batch rather than for one image.
     */
    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(TaErrorCode errorCode);
    }

    /**
     * Tracking context read by trackResult: pid, rid, adType and sdkVersion build the base key,
     * and apiType is passed as the first argument to AthenaTracker.track.
     */
    public static class AthenaParam {
        public int apiType;
        public String pid;
        public String rid;
        public int adType;
        public String sdkVersion;

        public AthenaParam(int apiType, String pid, String rid, int adType, String sdkVersion) {
            this.apiType = apiType;
            this.pid = pid;
            this.rid = rid;
            this.adType = adType;
            this.sdkVersion = sdkVersion;
        }
    }

    /**
     * Fetches one URL and passes preCache through to the request; the downloaded drawable is
     * dropped, and only success or the error code reaches the listener.
     */
    public static void downloadImage(final AthenaParam param, @NonNull final String url, @NonNull boolean preCache, final ImageListener listener) {
        new DownLoadRequest().setPreCache(preCache).setListener(new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int status, Drawable response) {
                AdLogUtil.TAN.d("image cache success");
                listener.onImagesCached();
                trackResult(param, url, 1, 0);
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode) {
                AdLogUtil.TAN.e("image load fail," + errorCode.toString());
                listener.onImagesFailedToCache(errorCode);
                trackResult(param, url, 0, errorCode.getErrorCode());
            }
        }).setUrl(url).netRequestPreExecute();
    }

    /**
     * Fetches and shows one image. A null drawable leaves the view as it was, and on failure the
     * view is untouched and only tracking records the error.
     */
    public static void loadImageView(final AthenaParam param, @NonNull final String url, @NonNull final ImageView imageView) {
        new DownLoadRequest().setListener(new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int status, Drawable drawable) {
                AdLogUtil.TAN.d("image cache success");
                if (null != drawable) {
                    imageView.setImageDrawable(drawable);
                }
                trackResult(param, url, 1, 0);
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode) {
                AdLogUtil.TAN.e("image load fail," + errorCode.toString());
                trackResult(param, url, 0, errorCode.getErrorCode());
            }
        }).setUrl(url).netRequestPreExecute();
    }

    public static void preCacheImages(final AthenaParam param, @NonNull List<String> urlList, @NonNull final ImageListener listener) {
        // The counter starts at the full list size, including entries the loop skips because their
        // URL is empty; those count down at once, and an empty list is cached at once.
        final AtomicInteger requestCount = new AtomicInteger(urlList.size());
        // Set by the first failure, so only one failure is reported and a later countdown to zero
        // does not also report success.
        final AtomicBoolean isError = new AtomicBoolean(false);
        // The loop does nothing for an empty list, so this is the only callback in that case.
        if (urlList.isEmpty()) {
            listener.onImagesCached();
        }
        for (final String url : urlList) {
            if (!TextUtils.isEmpty(url)) {
                AdLogUtil.TAN.d("request url:" + url);
                new DownLoadRequest().setPreCache(true).setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int status, Drawable response) {
                        AdLogUtil.TAN.d("image cache success");
                        // With the URLs a, "" and b, the empty entry drops the count from 3 to 2
                        // inside the loop, and the two successes take it to 1 and then 0, so
                        // onImagesCached fires once, on the last success.
                        if (requestCount.decrementAndGet() == 0 && !isError.get()) {
                            listener.onImagesCached();
                        }
                        trackResult(param, url, 1, 0);
                    }

                    @Override
                    protected void onRequestError(TaErrorCode errorCode) {
                        AdLogUtil.TAN.e("image cache fail," + errorCode.toString());
                        // getAndSet returns the old flag, so only the first failing callback
                        // notifies. It still decrements the count, which keeps later successes
                        // from reaching zero early.
                        boolean error = isError.getAndSet(true);
                        requestCount.decrementAndGet();
                        if (!error) {
                            listener.onImagesFailedToCache(errorCode);
                        }
                        trackResult(param, url, 0, errorCode.getErrorCode());
                    }
                }).setUrl(url).netRequestPreExecute();
            } else if (requestCount.decrementAndGet() == 0 && !isError.get()) {
                listener.onImagesCached();
            }
        }
    }

    public static void preCacheNativeImageList(final AthenaParam param, @NonNull List<TaNativeInfo.Image> imageList, @NonNull final ImageListener listener) {
        // One slot per image. Each per-image callback removes one slot, and the callback that
        // reaches zero notifies the listener; an empty list is cached at once.
        final AtomicInteger requestCount = new AtomicInteger(imageList.size());
        if (imageList.isEmpty()) {
            listener.onImagesCached();
        }
        for (TaNativeInfo.Image image : imageList) {
            cacheNativeImage(param, image, new ImageListener() {
                @Override
                public void onImagesCached() {
                    if (requestCount.decrementAndGet() == 0) {
                        listener.onImagesCached();
                    }
                }

                @Override
                public void onImagesFailedToCache(TaErrorCode errorCode) {
                    // Failures count down the same way and also end in onImagesCached, so this
                    // method never calls onImagesFailedToCache on its caller's listener.
                    if (requestCount.decrementAndGet() == 0) {
                        listener.onImagesCached();
                    }
                }
            });
        }
    }

    /**
     * The listener may be null. Results are then only logged and tracked. A null image is reported
     * as a failure, with no tracking.
     */
    private static void cacheNativeImage(final AthenaParam athenaParam, @NonNull final TaNativeInfo.Image image, final ImageListener listener) {
        if (null == image) {
            if (null != listener) {
                listener.onImagesFailedToCache(new TaErrorCode(10000, "image is null"));
            }
            return;
        }
        final String url = image.getImgUrl();
        AdLogUtil.TAN.d("开始缓存图片，request url:" + url);
        // The image's own preCache flag decides how the request runs, and the image is marked
        // cached on any success.
        new DownLoadRequest().setPreCache(image.preCache).setListener(new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int status, Drawable response) {
                AdLogUtil.TAN.d("图片缓存成功，image cache success");
                image.setCached(true);
                // The drawable is stored on the image only when it was not pre-cached and the
                // response is not null.
                if (!image.preCache && null != response) {
                    image.setDrawable(response);
                }
                if (null != listener) {
                    listener.onImagesCached();
                }
                trackResult(athenaParam, url, 1, 0);
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode) {

                AdLogUtil.TAN.e("图片缓存失败，url:" + image.getImgUrl() + ", " + errorCode.toString());
                if (null != listener) {
                    // The wrapped error keeps the original code but puts the URL in the message,
                    // so a batch caller can tell which image failed.
                    TaErrorCode transCode = new TaErrorCode(errorCode.getErrorCode(),
                            "cache image fail, url:" + image.getImgUrl() + ", " + errorCode.getErrorMessage());
                    listener.onImagesFailedToCache(transCode);
                }
                trackResult(athenaParam, url, 0, errorCode.getErrorCode());
            }
        }).setUrl(url).netRequestPreExecute();
    }

    /**
     * Success is sent as result 1 with reason 0, and failure as result 0 with the request's error
     * code as the reason. No event is sent when param is null or the URL is empty.
     */
    private static void trackResult(AthenaParam param, String url, int result, int reason) {
        if (null == param || TextUtils.isEmpty(url)) return;
        TrackData trackData = AthenaTracker.getAthenaBaseKey(param.pid, param.rid, param.adType, param.sdkVersion);
        trackData.add("url", url).add("reason", reason).add("result", result);
        AthenaTracker.track(param.apiType, "img_down", trackData);
    }

}
