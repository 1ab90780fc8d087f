/*
 * Drives one ad request for a unit: loadAd runs doLoad on a TaskRunner thread, and doLoad checks
 * the network and the subclass's canLoad, resets the flags, starts the timeout timer and tracks
 * the load. Platform results come back through the shared listener, which passes each event to the
 * subclass's LoadCallback, reports tracking events tagged with the current step and then forwards
 * the event to the TaRequest's listener. The step field and the timedOut flag tie these together:
 * once the timer fires, LoadCallback.onTimeOut sets timedOut and the listener's load, fill and
 * error methods drop later results. destroy tracks a cancel for an unfinished request, stops the
 * timer and clears the request.
 */
package com.zero.ta.ad.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.utils.NetUtil;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.ad.util.AdListUtils;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.listener.NativeAdListener;
import com.zero.ta.common.utils.DelayedTimer;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;

import java.util.List;

/**
 * Description:create ad loader abstract class.
 */
public abstract class AbstractAdLoader {
    protected String unitId = "";
    protected int platformId;
    private int adType;
    private long loadStartTime = 0L;
    /**
     * Fires timeOutListener after the request's schedule time; started by startTimer and stopped
     * by onAdLoaded, onBeansReceived, onError, markLoaded and destroy.
     */
    private DelayedTimer timer = new DelayedTimer();
    /**
     * Set only in LoadCallback.onTimeOut; cleared by resetState, startTimer and the no-network
     * branch of doLoad.
     */
    protected boolean timedOut = false;
    /**
     * Replaced by setAdRequest and set to null by destroy, which is why each use checks it for
     * null first.
     */
    protected TaRequest adRequest = new TaRequest.TaRequestBuild().build();

    /**
     * Taken from the first item passed to onAdsLoaded and empty until then, so trackLoad always
     * sends an empty request id.
     */
    protected String requestId = "";
    protected int dataSource = 0;
    protected long responseTime = 0;
    /**
     * step is one of 1(load),2(return),3(result)
     */
    protected int step = 1;
    public String channelName = "";
    protected boolean loaded = false;
    protected boolean shown = false;
    public boolean clicked = false;
    /**
     * When true, trackFillDetail adds an onebyone flag to the fills tracked by onBeanReceived and
     * by onError at step 2.
     */
    protected boolean oneByOne = false;
    /**
     * The listener calls this on each event rather than keeping the result.
     */
    protected abstract LoadCallback getLoadCallback();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only platformId 2 yields a provider; any other id makes getAdCallback dereference null and the
     * constructor throws.
     */
    public AbstractAdLoader(int platformId, int adType, String unitId) {
        this.platformId = platformId;
        this.adType = adType;
        this.unitId = unitId;
        this.channelName = AdProviders.getAdCallback(platformId).getChannelName();
    }

    public String getUnitId() {
        return unitId;
    }

    public NativeAdListener getListener(){
        return listener;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setAdRequest(@NonNull TaRequest adRequest){
        this.adRequest = adRequest;
    }

    /**
     * Runs doLoad off the caller's thread; doLoad itself is public and runs synchronously on
     * whatever thread calls it.
     */
    public void loadAd() {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                doLoad();
            }
        });
    }

    protected abstract boolean canLoad();

    /**
     * When canLoad returns false nothing happens at all: no timer, no tracking and no callback to
     * the listener.
     */
    public void doLoad() {
        if (!NetUtil.checkNetworkState()) {
            // A timeout of an earlier load must not drop this load's error.
            timedOut = false;
            if(listener != null){
                listener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        if (canLoad()) {
            // Flags are cleared before the timer starts, so results of this request are not
            // dropped by a timeout or marks left over from an earlier one.
            resetState();
            step = 1;
            loadStartTime = System.currentTimeMillis();
            startTimer();
            trackLoad();
        }
    }

    /**
     * track cancel request
     */
    protected void trackCancel() {
        // The step tells whether the request was cancelled while waiting for the load result (1)
        // or for the fill (2).
        TrackData data = TrackReporter.buildTrackData(unitId, requestId, adType, channelName);
        data.add("step", step);
        TrackReporter.track(platformId, "cancel", data);
    }

    /**
     * track load request
     */
    protected void trackLoad() {
        TrackData data = TrackReporter.buildTrackData(unitId, "", adType, channelName);
        TrackReporter.track(platformId, "load", data);
    }

    protected void trackLoadResult(int result, int reason) {
        TrackData data = TrackReporter.buildTrackData(unitId, requestId, adType, channelName);
        data.add("result", result);
        data.add("reason", reason);
        // Milliseconds since doLoad stored loadStartTime; a load started at 1000 and answered at
        // 1450 reports 450.
        data.add("during", System.currentTimeMillis() - loadStartTime);
        TrackReporter.track(platformId, "load_result", data);
    }

    /**
     * Never marks the fill as onebyone, whatever the oneByOne field holds.
     */
    protected void trackFill(int result, int reason, String icon, String image, String mediaType) {
        trackFillDetail(result, reason, icon, image, mediaType, false);
    }

    protected void trackFillDetail(int result, int reason, String icon, String image, String mediaType, boolean oneByOne) {
        TrackData data = TrackReporter.buildTrackData(unitId, requestId, adType, channelName);
        data.add("result", result);
        data.add("reason", reason);
        data.add("icon", icon);
        data.add("image", image);
        // onAdLoaded, onError and onTimeOut pass null here, so their fill events carry no
        // media_type key.
        if (!TextUtils.isEmpty(mediaType)) {
            data.add("media_type", mediaType);
        }
        if (oneByOne) {
            data.add("onebyone", true);
        }
        TrackReporter.track(platformId, "fill", data);
    }

    public NativeAdListener listener = new NativeAdListener() {

        @Override
        public void onAdsLoaded(List<AdInfo2> adInfoList) {
            // Once onTimeOut has set timedOut, late results are dropped so the caller never sees
            // both a timeout and a load.
            if(timedOut){
                LogConfig.logger.e("Request time out");
                return;
            }
            if (adInfoList == null || adInfoList.size() <= 0) {
                LogConfig.logger.e("adList is empty");
                return;
            }
            // Only the first item supplies rid, dataSource and rts; if it is null, step stays at 1
            // and no load result is tracked, yet onAdItems still runs.
            if (adInfoList.get(0) != null) {
                requestId = adInfoList.get(0).rid();
                dataSource = adInfoList.get(0).dataSource();
                responseTime = adInfoList.get(0).rts();
                trackLoadResult(1, 0);
                step = 2;
            }
            // After the load result, so that an ad filled at once (an H5 or adm ad) tracks its fill
            // with the request id and ends at step 3.
            getLoadCallback().onAdItems(adInfoList);

        }

        @Override
        public void onAdsRefreshed(List<AdInfo2> adInfoList) {
            if(timedOut){
                LogConfig.logger.e("Request time out");
                return;
            }
            getLoadCallback().onRawItems(adInfoList);
        }

        @Override
        public void onAdLoaded() {
            if(timedOut){
                LogConfig.logger.e("Request time out");
                return;
            }
            if(timer != null)
            timer.stop();
            getLoadCallback().onAdLoaded();
            // No bean is at hand here, so icon and image are both reported as available.
            trackFill(1, 0, "1", "1", null);
            step = 3;
            loaded = true;

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }

        }

        @Override
        public void onBeanReceived(AdBean2 bean) {
            if(timedOut){
                LogConfig.logger.d("Request time out");
                return;
            }
            // Unlike onBeansReceived, this leaves the timer running and does not move step to 3 or
            // set loaded.
            getLoadCallback().onSingleFill(bean);

            // With a null bean the builders stay empty, so the fill is tracked with empty icon and
            // image and without media_type.
            StringBuilder icon = new StringBuilder();
            StringBuilder image = new StringBuilder();
            StringBuilder mediaType = new StringBuilder();
            if (bean != null) {
                icon.append(bean.getIcon().isAvailable() ? "1" : "0");
                image.append(bean.getImage().isAvailable() ? "1" : "0");
                mediaType.append(bean.getImage().getMime());
                LogConfig.logger.d("Track_native_fill=" + bean.getImage().getMime());
            }
            trackFillDetail(1, 0, icon.toString(), image.toString(), mediaType.toString(), oneByOne);

            if (adRequest != null && adRequest.getListener() != null && bean != null) {
                adRequest.getListener().onAdLoaded(bean);
            }
        }

        @Override
        public void onBeansReceived(List<AdBean2> beans) {
            if(timedOut){
                LogConfig.logger.d("Request time out");
                return;
            }
            if(timer != null)
            timer.stop();
            getLoadCallback().onFillList(beans);

            StringBuilder icon = new StringBuilder();
            StringBuilder image = new StringBuilder();
            StringBuilder mediaType = new StringBuilder();
            // Each bean adds one character to icon and image and its mime to mediaType with no
            // separator; three beans whose second image is missing give icon "111" and image
            // "101".
            for (AdBean2 bean : beans) {
                if (bean != null) {
                    icon.append(bean.getIcon().isAvailable() ? "1" : "0");
                    image.append(bean.getImage().isAvailable() ? "1" : "0");
                    mediaType.append(bean.getImage().getMime());
                    LogConfig.logger.d("Track_native_fill=" + bean.getImage().getMime());
                }
            }
            trackFill(1, 0, icon.toString(), image.toString(), mediaType.toString());
            step = 3;
            loaded = true;

            if (adRequest != null && adRequest.getListener() != null && beans != null) {
                LogConfig.logger.d("onAdLoaded TadNativeInfos size is:=" + beans.size());
                // Null beans are dropped here, and only the first converted ad reaches the request
                // listener; an empty bean list makes it receive null.
                List<AdInfo> adInfoList = AdListUtils.toAdInfoList(beans);

                if(adInfoList == null || beans.size() < 1 ){
                    adRequest.getListener().onAdLoaded(null);
                }else {
                    adRequest.getListener().onAdLoaded(adInfoList.get(0));
                }

            }
        }

        @Override
        public void onError(final TaErrorCode taErrorCode) {

            if(timedOut){
                LogConfig.logger.e("Request time out");
                return;
            }
            if(timer != null)
            timer.stop();
            getLoadCallback().onError(taErrorCode);
            // At step 1 the error is tracked as a failed load result and at step 2 as a failed
            // fill; at step 3 nothing is tracked, and setting step to 3 keeps a later error from
            // being tracked again.
            if (step == 1) {
                trackLoadResult(0, taErrorCode.getErrorCode());
            } else if (step == 2) {
                trackFillDetail(0, taErrorCode.getErrorCode(), "0", "0", null, oneByOne);
            }
            step = 3;

            if (adRequest != null && adRequest.getListener() != null) {
                LogConfig.logger.e("adError\uff1a=" + taErrorCode.getErrorMessage());
                adRequest.getListener().onError(taErrorCode);
            }

        }

        @Override
        public void onAdClicked() {
            // Click, close and show events are not checked against timedOut, so they reach the
            // callback and the request listener even after a timeout.
            getLoadCallback().onClicked();
            clicked = true;

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onNativeVideoPlay(String videoUrl) {

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onNativeVideoPlay");
                adRequest.getListener().onNativeVideoPlay(videoUrl);
            }

        }

        @Override
        public void onAdClosed() {
            getLoadCallback().onAdClosed();

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onAdClosed");
                adRequest.getListener().onAdClosed();
            }

        }

        @Override
        public void onAdShow() {
            getLoadCallback().onAdShow();
            shown = true;

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Timeout handling lives in LoadCallback so subclasses can override onTimeOut. An
            // override that skips super leaves timedOut false and late results still pass.
            getLoadCallback().onTimeOut();
        }

        @Override
        public void onMediaDownloaded(AdInfo adInfo) {

            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.d("onMediaDownloaded");
                adRequest.getListener().onMediaDownloaded(adInfo);
            }

        }
    };

    public void setOneByOne(boolean oneByOne) {
        this.oneByOne = oneByOne;
    }

    /**
     * An inner class, so its methods read and change the loader's fields; only onAdItems must be
     * implemented and the other hooks do nothing by default.
     */
    public abstract class LoadCallback {

        protected LoadCallback() {
        }

        protected abstract void onAdItems(List<AdInfo2> beans);

        protected void onRawItems(List<AdInfo2> beans) {
        }

        protected void onAdLoaded() {
        }

        protected void onSingleFill(AdBean2 bean) {

        }

        protected void onFillList(List<AdBean2> beans) {
        }

        protected void onAdClosed() {
        }

        /**
         * An override must call this to keep the timeout behaviour, since only here is timedOut
         * set.
         */
        protected void  onTimeOut(){
            timedOut = true;
            if(step == 1){
                // A timeout before the load result is tracked as a failed load with reason 9007,
                // and one after it as a failed fill with the same reason.
                trackLoadResult(0, 9007);
            }else if(step == 2){
                trackFill(0,9007, "0", "0", null);
            }
            step = 3;
            if(adRequest != null && adRequest.getListener() != null){
                LogConfig.logger.e("onTimeOut");
                // The request listener hears the timeout once; because timedOut is now set, a
                // later result or error is dropped before it can reach the listener.
                adRequest.getListener().onTimeOut();
            }
        }

        protected void onError(TaErrorCode error) {

        }

        protected void onClicked() {
        }

        protected void onAdShow() {
        }
    }


    /**
     * Gives a subclass the same end state that onBeansReceived sets: timer stopped, step 3 and
     * loaded true.
     */
    protected void markLoaded() {
        stopTimer();
        step = 3;
        loaded = true;
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Leaves step, requestId, dataSource and responseTime as they were; doLoad sets step
        // itself right after calling this.
        timedOut = false;
        loaded = false;
        shown = false;
        clicked = false;
    }

    /**
     * 启动超时定时器
     */
    protected void startTimer() {
        // Nothing starts once destroy has cleared adRequest.
        if (timer != null && adRequest != null) {
                timedOut = false;
                // Stopping first keeps a countdown from an earlier request from firing during this
                // one.
                timer.stop();
                timer.setListener(timeOutListener);
                timer.setDelayMillis(adRequest.getScheduleTime());
                timer.start();

        }
    }

    /**
     * 停止超时定时器
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * 超时回调
     */
    private DelayedTimer.TimeoutListener timeOutListener = new DelayedTimer.TimeoutListener() {
        @Override
        public void onTimeout() {
            // The timeout goes through the listener so that it reaches the LoadCallback's
            // onTimeOut hook.
            if(listener!=null){
                listener.onTimeOut();
            }
        }
    };


    /**
     * 销毁方法，主要是停止和回收定时器
     */
    public void destroy() {
        // Only an unfinished request is tracked as cancelled; setting step to 3 keeps a second
        // destroy from tracking the cancel again.
        if (step == 1 || step == 2) {
            LogConfig.logger.d("request is being cancel,current step is:" + step);
            trackCancel();
            step = 3;
        }
        stopTimer();
        resetState();
        // With the request gone, the listener keeps calling the LoadCallback but forwards nothing
        // to the caller.
        adRequest = null;
    }

}
