/*
 * Ties one ad target to the views whose exposure is measured, and fires the listener at most once
 * when that exposure qualifies. register keeps weak references to the views and hands the session
 * to ImpressionManager. Each checkViewable call then passes the timing and visibility work to an
 * ImpressionTracker built from the same config, until impressed is set. finish clears the main
 * view reference and removes the session from the manager.
 */
package com.zero.ta.common.impression;

import android.view.View;

import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.log.Logger;

import java.lang.ref.WeakReference;

public class MeasureSession<T> {
    private T target;

    /**
     * 广告曝光监听器，曝光后会回调此接口
     */
    protected ImpressionListener<T> listener;

    /**
     * 需要监听曝光的广告view
     */
    private WeakReference<View> viewRef;
    /**
     * Weak references let the views be collected while registered: a lost main view reads as
     * hidden, while a lost media view just skips the media check.
     */
    private WeakReference<MediaView> mediaViewRef;

    /**
     * 是否已经曝光
     */
    private boolean impressed = false;

    protected ViewabilityConfig config;

    /**
     * 曝光检测器，用于判断广告是否曝光
     */
    private ImpressionTracker tracker = null;

    public MeasureSession(T target, ViewabilityConfig config) {
        this.target = target;
        this.config  = config;
        tracker = new ImpressionTracker(this);
    }

    /**
     * 注册需要曝光监听的广告view
     *
     * @param view     广告view
     * @param listener 曝光监听器
     */
    public void register(View view, MediaView mediaView, ImpressionListener<T> listener) {
        Logger.LOG.d("MeasureSession registerView,isImpression = " + impressed);
        // Once the impression has fired, later registrations are ignored and the session is not
        // added again.
        if (!impressed) {
            viewRef = new WeakReference<>(view);
            mediaViewRef = new WeakReference<>(mediaView);
            this.listener = listener;
            ImpressionManager.getInstance().addSession(this);
        }
    }

    protected boolean isTarget(T t){
        // Compares references, not equals, so only the very instance passed to the constructor
        // matches.
        return target == t;
    }

    protected View getView(){
        return this.viewRef != null ? viewRef.get() : null;
    }

    protected MediaView getMediaView(){
        return this.mediaViewRef != null ? mediaViewRef.get() : null;
    }

    public void finish(){
        // Only the main view reference is cleared here; mediaViewRef and listener keep their
        // values.
        if (this.viewRef != null) viewRef.clear();
        ImpressionManager.getInstance().removeSession(this);
    }
    /**
     * 检测当前是否曝光，如果曝光，则回调监听器
     */
    protected void checkViewable() {
        if (impressed)
            return;
        boolean checkRet = tracker.checkImpression();
        // impressed is set only when a listener exists, so a qualifying check with no listener
        // does not end measurement and a later check can still fire.
        if (checkRet) {
            if (listener != null) {
                listener.onImpression(target);
                impressed = true;
                Logger.LOG.d("trigger the impression event");
            }
        }
    }

    public interface ImpressionListener<T> {
        /**
         * 广告曝光时回调
         *
         * @param target 广告对象
         */
        void onImpression(T target);
    }
}
