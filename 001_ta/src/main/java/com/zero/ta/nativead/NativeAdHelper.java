package com.zero.ta.nativead;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.utils.ScreenUtil;
import com.zero.adx.core.util.AdMatcher;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.NativeBean;
import com.zero.ta.api.config.AdsConfig;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.utils.CollectionUtils;
import com.zero.ta.common.utils.ImageCacheUtils;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.viewability.MeasureSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Works for one NativeAd: turns the loaded ads into beans and caches their images, hands the
 * beans out once all are done, binds the app's views and reports impressions and clicks.
 */
class NativeAdHelper {
    private NativeAd owner;
    /**
     * The beans of the current batch whose images are cached, in the order they finished; in the
     * server's order once all are.
     */
    private List<AdBean2> adBeans = new ArrayList<>();
    /**
     * The beans of the load in progress. Image answers count only while their list is still this
     * one.
     */
    private List<AdBean2> batch;
    /**
     * Beans of the batch whose images are not yet cached. The batch is delivered when this reaches
     * 0.
     */
    private int pending;

    /**
     * Raw screen coordinates of the last touch down on any click view, sent with the next click.
     */
    private int downX, downY;
    /**
     * Time in ms of the last handled click. It is shared by all click views of this helper.
     */
    private long lastClickTime;

    NativeAdHelper(NativeAd owner) {
        this.owner = owner;
    }

    List<AdBean2> getAdBeans() {
        return adBeans;
    }

    /**
     * Binds the loaded ads into beans and starts caching the images the fill type asks for.
     * Returns true while images are being cached, so the owner times that stage.
     */
    boolean loadAds() {
        // A new list, so a list that an earlier load handed out through getAdBeans is left as it
        // was.
        adBeans = new ArrayList<>();
        List<AdInfo2> ads = owner.getAds();
        // A null or empty ad list skips binding and ends in the error below.
        batch = CollectionUtils.isNotEmpty(ads) ? owner.getLoader().bindAds(ads) : null;
        // No ad with a native part: nothing to hand out.
        if (!CollectionUtils.isNotEmpty(batch)) {
            owner.setLoading(false);
            owner.getListener().onError(TaErrorCode.INVALID_CRVT_TYPE);
            return false;
        }
        // Without fill, the beans go out at once, with no image caching.
        if (!owner.isFillEnabled()) {
            adBeans.addAll(batch);
            deliver();
            return false;
        }
        final List<AdBean2> current = batch;
        pending = current.size();
        ImageCacheUtils.CacheTrackInfo trackInfo = new ImageCacheUtils.CacheTrackInfo(owner.getPlatformId(),
                owner.getUnitId(), ads.get(0).rid(), 3, owner.channelName);
        for (final AdBean2 bean : current) {
            List<AdDrawable> images = new ArrayList<>();
            // ICON caches only the icon and IMAGE only the main image. Any other fill type caches
            // both.
            if (owner.getFillType() != AdsConfig.FillType.ICON) {
                addImage(images, bean.getMainDrawable());
            }
            if (owner.getFillType() != AdsConfig.FillType.IMAGE) {
                addImage(images, bean.getIconDrawable());
            }
            // A bean with nothing to cache is done at once. If every bean is, delivery happens
            // inside this loop.
            if (images.isEmpty()) {
                onBeanDone(current, bean);
                continue;
            }
            // A failed image counts as done: the bean is still handed out, and its fill event
            // tells which images are there.
            ImageCacheUtils.cacheImagesInOrder(trackInfo, images, new ImageCacheUtils.CacheCallback() {
                @Override
                public void onSuccess() {
                    onBeanDone(current, bean);
                }

                @Override
                public void onFailure(TaErrorCode errorCode) {
                }
            }, true);
        }
        // False when pending already reached 0 inside the loop, since delivery has then happened.
        return pending > 0;
    }

    private void addImage(List<AdDrawable> images, AdDrawable image) {
        // Null or empty drawables are skipped, so they are neither cached nor waited for.
        if (image != null && !image.isEmpty()) {
            // Type 1 keeps the decoded drawable on the bean for display.
            image.requestType = 1;
            images.add(image);
        }
    }

    private void onBeanDone(List<AdBean2> current, AdBean2 bean) {
        // Answers of an earlier batch, or after destroy, are dropped.
        if (current != batch) {
            return;
        }
        adBeans.add(bean);
        if (--pending == 0) {
            adBeans = new ArrayList<>(current);
            deliver();
        }
    }

    /**
     * Hands out the beans one by one, each with its own fill event; nothing when the load already
     * ended, as after a timeout that delivered what was there.
     */
    private void deliver() {
        if (!owner.isLoading()) {
            return;
        }
        // Finished first, so an app that registers views inside onAdLoaded finds the ad loaded.
        owner.finishLoading();
        owner.setOneByOne(adBeans.size() > 1);
        // A copy is walked, so onAdResult removing a bean during onBeanReceived does not break the
        // loop.
        for (AdBean2 bean : new ArrayList<>(adBeans)) {
            owner.getListener().onBeanReceived(bean);
        }
    }

    void onAdResult(AdBean2 adBean) {
        // A bean that is not in the list is ignored.
        adBeans.remove(adBean);
    }

    /**
     * Tracks the pre-impression when a viewability session starts measuring the ad.
     */
    void onMeasureStarted(AdBean2 adBean, AdInfo2 adItem) {
        TrackData trackData = TrackReporter.buildTrackData(owner.getUnitId(), adItem.rid(), 3, owner.channelName);
        trackData.add("render", 1);
        TrackReporter.track(owner.getPlatformId(), "pre_imp", trackData);
    }

    void onImpression(AdBean2 adBean) {
        // When no ad matches, the bean is not marked shown and nothing is reported.
        AdInfo2 adItem = AdMatcher.match(adBean, owner.getAds());
        if (adItem == null) {
            return;
        }
        adBean.shown = true;
        TrackData trackData = TrackReporter.buildTrackData(owner.getUnitId(), adItem.rid(), 3, owner.channelName);
        // measure records, as 1 or 0, whether viewability measuring applies to this ad.
        trackData.add("measure", MeasureSwitch.isMeasurable(adItem) ? 1 : 0);
        owner.getLoader().trackImpression(adItem, trackData);
        owner.getListener().onAdShow();
    }

    /**
     * Puts the cover image into the media view (with the play icon for a video) and makes the
     * click views report clicks.
     */
    void registerViews(View root, final MediaView mediaView, List<View> clickViews, final AdBean2 adBean,
                       final AdInfo2 adItem) {
        // Without a media view, the cover and play icon are skipped, but the click views are still
        // wired.
        if (mediaView != null) {
            mediaView.setMediaView(adBean.getMainDrawable(), ImageView.ScaleType.CENTER_CROP);
            if (mediaView.getVideoPlayIcon() != null) {
                mediaView.getVideoPlayIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaView.startVideoPlay((AdBean) adItem, null);
                        // The app gets the video url only when the ad has a video.
                        if (adItem.getVideo() != null) {
                            owner.getListener().onNativeVideoPlay(((NativeBean.Video) adItem.getVideo()).url);
                        }
                    }
                });
            }
        }
        if (clickViews == null) {
            return;
        }
        for (View view : clickViews) {
            // Null entries in the list are skipped.
            if (view == null) {
                continue;
            }
            // All views write the same downX and downY, so the last touch down anywhere is the one
            // reported.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                    }
                    // Not consumed, so the click listener still fires.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(v, adBean, adItem);
                }
            });
        }
    }

    private void handleClick(View view, AdBean2 adBean, AdInfo2 adItem) {
        long clickTime = System.currentTimeMillis();
        // Taps within 2000 ms of the last handled one are ignored.
        if (clickTime - lastClickTime <= 2000) {
            return;
        }
        lastClickTime = clickTime;
        // The click is opened before the checks, so it opens even when it is not reported.
        owner.getLoader().openClick(view.getContext(), null, adItem);
        // The click is reported while the ad is valid, and once unless the ad may be reused.
        if (owner.isAdValid(adBean) && (adItem.reuseAd() || !owner.clicked)) {
            TrackData trackData = TrackReporter.buildTrackData(owner.getUnitId(), adItem.rid(), 3, owner.channelName);
            // x and y are the raw screen coordinates of the last touch down.
            trackData.add("x", downX);
            trackData.add("y", downY);
            // The screen size as width*height, for example 1080*1920.
            trackData.add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight());
            trackData.add("dpi", ScreenUtil.getDensityDpi() + "");
            owner.getLoader().trackClick(adItem, downX, downY, trackData);
        } else {
            LogConfig.defaultLogger.e("ad not condition to use");
        }
        // The app hears of every handled click, whether it was reported or not.
        owner.getListener().onAdClicked();
    }

    /**
     * Caches the ad's main image if the load did not, then reports it downloaded.
     */
    void downloadMedia(final AdInfo adInfo) {
        // Only AdBean2 carries a main drawable. Any other AdInfo gets no callback at all.
        if (!(adInfo instanceof AdBean2)) {
            return;
        }
        AdDrawable image = ((AdBean2) adInfo).getMainDrawable();
        // When there is nothing to cache, or it is already cached, the app is told at once.
        if (adInfo.isMediaCached() || image == null || image.isEmpty()) {
            owner.getListener().onMediaDownloaded(adInfo);
            return;
        }
        image.requestType = 1;
        ImageCacheUtils.cacheImageResource(null, image, new ImageCacheUtils.CacheCallback() {
            @Override
            public void onSuccess() {
                owner.getListener().onMediaDownloaded(adInfo);
            }

            @Override
            public void onFailure(TaErrorCode errorCode) {
                // On failure the listener is not called.
                LogConfig.logger.e("media download failed: " + errorCode.getErrorMessage());
            }
        });
    }

    void destroy() {
        // With batch cleared, onBeanDone drops image answers that are still in flight.
        batch = null;
        // Cleared in place, so the list that getAdBeans returned is emptied too.
        adBeans.clear();
    }
}
