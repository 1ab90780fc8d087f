/*
 * Decides whether an ad view counts as shown by wrapping common checks around one area test that
 * each subclass defines. create picks the percentage checker when the percentage is positive, else
 * the pixel checker when the pixel threshold is positive, else none. computeState requires, in
 * order, that the view is visible, attached and not fully transparent; that the area test passes;
 * and that no ancestor is hidden. When a media view is given, it must also be shown and attached.
 */
package com.zero.ta.common.impression;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.zero.ta.api.view.MediaView;

public abstract class VisibilityChecker {

    protected static final int IS_SHOWN = 1;
    protected static final int IS_HIDDEN = 2;

    /**
     * One rectangle per checker is overwritten by getGlobalVisibleRect on each call instead of a
     * new one per poll.
     */
    protected final Rect visibleRect = new Rect();

    protected static VisibilityChecker create(ViewabilityConfig config) {
        if (config == null) {
            return null;
        }
        // The percentage wins when both thresholds are positive, so minVisiblePx is then ignored.
        if (config.minVisiblePercent > 0) {
            return new PercentVisibilityChecker();
        } else if (config.minVisiblePx > 0){
            return new PixelVisibilityChecker();
        }
        return null;
    }

    protected abstract int computeVisibility(ViewabilityConfig config,View view);

    protected int computeState(ViewabilityConfig config,View view, MediaView mediaView) {
        if (!isViewShown(view) || config == null) {
            return IS_HIDDEN;
        }
         //view 符合配置的可见百分比/可见像素
        int visibleState = computeVisibility(config,view);
        if (visibleState == IS_HIDDEN){
            return visibleState;
        }
        //view 没有被遮挡
        if (isObscured(view)){
            return IS_HIDDEN;
        }
        //当有MediaView的时候还要判断MediaView是否吸附到view上
        if (mediaView != null){
            // The media result replaces the area result, so a shown main view still counts as
            // hidden when its media view is hidden or not attached.
            visibleState = isMediaAttached(mediaView);
        }
        return visibleState;
    }

    /**
     * 判断view是否被遮挡
     */
    private boolean isObscured(View view) {
        if (view == null || view.getParent() == null){
            return false;
        }
        View current = view;
        // The walk stops at the first parent that is not a ViewGroup, so every ViewGroup ancestor
        // is checked.
        while (current.getParent() instanceof ViewGroup){
            ViewGroup parent = (ViewGroup) current.getParent();
            //父布局有可见性不为visible的布局，则被遮挡。GONE和INVISIBLE都算
            if (parent.getVisibility() != View.VISIBLE){
                return true;
            }
            current = parent;
        }

        return false;
    }

    private boolean isViewShown(View view) {
        // Only an alpha of exactly 0 counts as transparent; any higher alpha passes.
        if (view == null || view.getVisibility() != View.VISIBLE || view.getAlpha() == 0){
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !view.isAttachedToWindow()) {
            return false;
        }

        return view.getRootView() != null;
    }

    private int isMediaAttached(MediaView mediaView) {
        //判断mediaView是否正常显示
        if (mediaView != null && isViewShown(mediaView)) {
            // isAttached is consulted only after the media view passes the same visible, opaque
            // and attached test as the main view.
            return mediaView.isAttached() ? IS_SHOWN : IS_HIDDEN;
        }
        return IS_HIDDEN;
    }


}
