/*
 * Downloads images through ImageRequest and reports each outcome to a caller callback and, when
 * track info is given, as an "img_down" tracking event. Single-image helpers either attach the
 * result to a view or store it into an AdDrawable. List helpers coordinate many requests with a
 * shared atomic counter and failure flag, or chain them one after another. Callbacks arrive from
 * ImageRequest's listener, so the list helpers tolerate them completing in any order.
 */
package com.zero.ta.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.ImageRequest;
import com.zero.ta.common.request.callback.ImageCallback;
import com.zero.ta.common.track.TrackReporter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCacheUtils {

  /**
   * 将图片设置到控件上
   *
   * @param imageView 等待显示图片的View
   */
  public static void cacheImageIntoView(CacheTrackInfo trackInfo, @NonNull final String url,
      @NonNull final ImageView imageView) {
    // No callback is given. On success the drawable attaches itself to the view, and a null
    // drawable ends silently without a tracking event.
    new ImageRequest()
        .setListener(new ImageCallback() {
          @Override
          public void onRequestSuccess(int requestId, AdDrawable drawable) {
            LogConfig.logger.d("image cache success " + url);
            if (drawable == null) {
              return;
            }
            drawable.attachView(imageView);
            if (trackInfo != null) {
              reportCacheResult(trackInfo,url,1,0);
            }
          }

          @Override
          protected void onRequestFailure(
              TaErrorCode errorCode) {
            LogConfig.logger
                .e("image load fail,code:" + errorCode.getErrorCode() + ",message:" + errorCode
                    .getErrorMessage());
            if (trackInfo != null) {
              reportCacheResult(trackInfo,url,0,errorCode.getErrorCode());
            }

          }
        })
        .setUrl(url)
        .start();
  }

  /**
   * 缓存图片，并回调缓存结果
   */
  public static void cacheImageWithResult(CacheTrackInfo trackInfo, @NonNull final String url,int requestType,
      final CacheCallback cacheCallback) {
    // cacheCallback is called without a null check, so callers must pass one; only success or
    // failure is reported back, not the image itself.
    new ImageRequest()
        .setRequestType(requestType)
        .setListener(new ImageCallback() {
          @Override
          public void onRequestSuccess(int requestId, AdDrawable drawable) {
            LogConfig.logger.d("image cache success:" + url);
            cacheCallback.onSuccess();
            reportCacheResult(trackInfo,url,1,0);
          }

          @Override
          protected void onRequestFailure(
              TaErrorCode errorCode) {
            LogConfig.logger.e("image load fail,error code:" + errorCode.getErrorCode() +
                ",error message:" + errorCode.getErrorMessage());
            cacheCallback.onFailure(errorCode);
            reportCacheResult(trackInfo,url,0,errorCode.getErrorCode());
          }
        }).setUrl(url)
        .start();
  }

  /**
   * 缓存图片列表,缓存失败的话，其他图片还会继续缓存，回调只会返回第一个缓存失败的错误码
   */
  public static void cacheImageList(CacheTrackInfo trackInfo, @NonNull List<String> urls,
      final CacheCallback cacheCallback) {
    // The counter starts at the full list size; an empty url has nothing to cache and counts as
    // done at once, and an empty list succeeds at once.
    final AtomicInteger count = new AtomicInteger(urls.size());
    // Set on the first failure, so exactly one onFailure is sent and later successes never send
    // onSuccess.
    final AtomicBoolean failed = new AtomicBoolean(false);
    if (urls.isEmpty()) {
      cacheCallback.onSuccess();
    }
    for (final String url : urls) {
      if (!TextUtils.isEmpty(url)) {
        LogConfig.logger.d("request url:" + url);
        ImageRequest imageRequest = new ImageRequest();
        imageRequest.setRequestType(3)
            .setListener(new ImageCallback() {
              @Override
              public void onRequestSuccess(int requestId, AdDrawable drawable) {
                LogConfig.logger.d("image cache success");
                // onSuccess needs both the last completion and no earlier failure. With urls a and
                // b, if b fails, onFailure fires once and onSuccess never fires, whatever the
                // order.
                if (count.decrementAndGet() == 0) {
                  if (!failed.get()) {
                    cacheCallback.onSuccess();
                  }
                }
                reportCacheResult(trackInfo,url,1,0);

              }

              @Override
              protected void onRequestFailure(
                  TaErrorCode errorCode) {
                LogConfig.logger.e("image cache fail,code:" + errorCode.getErrorCode() +
                    ",message:" + errorCode.getErrorMessage());
                // getAndSet lets only the first failing request report, even if several fail
                // concurrently; the counter still drops so it stays in step.
                boolean current = failed.getAndSet(true);
                count.decrementAndGet();
                if (!current) {
                  cacheCallback.onFailure(errorCode);
                }
                reportCacheResult(trackInfo,url,0,errorCode.getErrorCode());
              }
            })
            .setUrl(url)
            .start();
      } else if (count.decrementAndGet() == 0 && !failed.get()) {
        // Reached when an empty url was the last outstanding entry and nothing failed, e.g. ["",
        // ""] gives onSuccess after the second entry.
        cacheCallback.onSuccess();
      }
    }
  }

  /**
   * 依次缓存图片列表。failFlag为false时，出现失败后不再发起后续缓存并回调失败；
   * failFlag为true时，失败也计为完成，全部结束后回调成功
   */
  public static void cacheImagesInOrder(CacheTrackInfo trackInfo, @NonNull List<AdDrawable> images,
      final CacheCallback cacheCallback, boolean failFlag) {
    // With failFlag false, each image is requested once the one before it was cached, so a
    // failure reports onFailure and requests no later image; onSuccess fires after the last one.
    final AtomicInteger count = new AtomicInteger(images.size());
    // Sequential mode recurses on the tail after each success, e.g. [a, b, c] caches a, then [b,
    // c], then [c], and the empty list then ends with onSuccess.
    if (!failFlag) {
      if (images.isEmpty()) {
        if (cacheCallback != null) {
          cacheCallback.onSuccess();
        }
        return;
      }
      cacheImageResource(trackInfo, images.get(0), new CacheCallback() {
        @Override
        public void onSuccess() {
          // subList is a view of the caller's list, so that list must not be structurally changed
          // while the chain is running.
          cacheImagesInOrder(trackInfo, images.subList(1, images.size()), cacheCallback, false);
        }

        @Override
        public void onFailure(
            TaErrorCode adError) {
          if (cacheCallback != null) {
            cacheCallback.onFailure(adError);
          }
        }
      });
      return;
    }

    // Parallel mode requests every image at once and counts a failure the same as a success, so
    // three images with one failure still end in a single onSuccess after the third callback.
    for (AdDrawable image : images) {
      cacheImageResource(trackInfo, image, new CacheCallback() {
        @Override
        public void onSuccess() {
          if (count.decrementAndGet() == 0 && cacheCallback != null) {
            cacheCallback.onSuccess();
          }
        }

        @Override
        public void onFailure(
            TaErrorCode adError) {
          if (count.decrementAndGet() == 0 && cacheCallback != null) {
            cacheCallback.onSuccess();
          }
        }
      });
    }
  }

  /**
   * 缓存一个图片地址,缓存失败的话，接口会返回失败的信息
   */
  public static void cacheImageResource(final CacheTrackInfo trackInfo,
      @NonNull final AdDrawable adDrawable, final CacheCallback cacheCallback) {
    if (adDrawable == null) {
      LogConfig.logger.d("image url is null");
      // Nothing to cache: reported as a failure, so a caller counting its images still ends.
      if (cacheCallback != null) {
        cacheCallback.onFailure(new TaErrorCode(10002, "image is null"));
      }
      return;
    }
    String url = adDrawable.getUrl();
    LogConfig.logger.d("开始缓存图片，request url:" + url);
    ImageRequest imageRequest = new ImageRequest();
    // The AdDrawable's own requestType chooses what ImageRequest fetches and, below, how the
    // result is copied back.
    imageRequest
        .setRequestType(adDrawable.requestType)
        .setListener(new ImageCallback() {
          @Override
          public void onRequestSuccess(int requestId, AdDrawable result) {
            LogConfig.logger.d("图片缓存成功，image cache success");
            // take the mime type of the cached result unless the mime is 3
            if (adDrawable.requestType == 2 && result != null && adDrawable.getMime() != 3) {
              adDrawable.setMime(result.getMime());
            }
            adDrawable.setCached(true);
            // Only type 1 builds a displayable drawable; a null result is reported as a failure.
            if (adDrawable.requestType == 1) {
              if (result == null) {
                // Calling the failure handler directly sends the 9013 error through the same
                // callback and tracking path as a network failure, and return skips the success
                // callback.
                onRequestFailure(new TaErrorCode(9013, "parse bitmap error."));
                return;
              }
              // Mime 1 results already carry a drawable, and mime 2 results carry raw bytes that
              // are decoded into a bitmap here; any other mime leaves the drawable unset.
              if (result.getMime() == 1) {
                adDrawable.setDrawable(result.getDrawable());
              } else if (result.getMime() == 2) {
                try {
                  // Null bytes pass length 0, and any decode failure is only logged, so the
                  // request still reports success with no drawable set.
                  Bitmap bitmap = BitmapFactory.decodeByteArray(result.getBytes(), 0,
                      result.getBytes() == null ? 0 : result.getBytes().length);
                  Drawable drawable = new BitmapDrawable(
                      CoreUtil.getContext().getResources(), bitmap);
                  adDrawable.setDrawable(drawable);
                } catch (Throwable err) {
                  LogConfig.logger.e(Log.getStackTraceString(err));
                }
              }
            }
            if (cacheCallback != null) {
              cacheCallback.onSuccess();
            }
            reportCacheResult(trackInfo,url,1,0);
          }

          @Override
          protected void onRequestFailure(TaErrorCode errorCode) {
            LogConfig.logger
                .e("图片缓存失败，url:"
                    + adDrawable.getUrl() + ", code:" + errorCode.getErrorCode() + ",message:"
                    + errorCode.getErrorMessage());
            if (cacheCallback != null) {
              // The error code is kept but the message is rewritten to include the url, so callers
              // can tell which image of a list failed.
              cacheCallback.onFailure(new TaErrorCode(errorCode.getErrorCode(),
                  "cache image fail, url:" + adDrawable.getUrl() + ", " + errorCode.getErrorMessage()));
            }
            reportCacheResult(trackInfo,url,0,errorCode.getErrorCode());
          }
        })
        .setUrl(url)
        .start();
  }

  /**
   * Result 1 with reason 0 marks success, and result 0 carries the error code as reason. Calls
   * with no track info or an empty url send nothing.
   */
  private static void reportCacheResult(CacheTrackInfo trackInfo,String url,int result,int reason){
    if(trackInfo == null || TextUtils.isEmpty(url)){
      return;
    }
    TrackData trackData = TrackReporter.buildTrackData(trackInfo.pid,trackInfo.rid,trackInfo.adType,trackInfo.channelName);
    trackData.add("reason",reason).add("result",result);
    TrackReporter.track(trackInfo.platformId, "img_down",trackData);
  }

  /**
   * In cacheImageResource each request ends in one of these two methods; the list helpers decide
   * how often each fires.
   */
  public interface CacheCallback {

    void onSuccess();

    void onFailure(TaErrorCode errorCode);
  }

  /**
   * Holds the identifiers copied into each img_down event: pid, rid, adType and channelName build
   * the track data, and platformId is passed to TrackReporter.track.
   */
  public static class CacheTrackInfo{
    public int platformId;
    public String pid;
    public String rid;
    public int adType;
    public String channelName;

    public CacheTrackInfo(int platformId,String pid,String rid,int adType,String channelName){
      this.platformId = platformId;
      this.pid = pid;
      this.rid =rid;
      this.adType = adType;
      this.channelName = channelName;
    }
  }
}
