/*
 * Turns raw touch events into a single click callback. dispatchTouch resets state on down, feeds
 * the down and in-bounds moves to the GestureDetector, and on up reports the point to the
 * registered GestureCallback unless a move left the view. The moved flag carries state across one
 * gesture, so events must arrive in order, starting with a down.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.zero.ta.common.utils.LogConfig;

public class TouchGestureDetector extends GestureDetector {
    private GestureListener listener = null;
    private final View view;
    private boolean moved = false;
    private GestureCallback userClickListener;

    public TouchGestureDetector(Context context, View view) {
        this(context, view, new GestureListener());
    }

    private TouchGestureDetector(Context context, View view, GestureListener listener) {
        super(context, listener);
        this.listener = listener;
        this.view = view;
        // Long press is off, so holding a finger still does not start long-press handling in the
        // base detector.
        setIsLongpressEnabled(false);
    }

    public void dispatchTouch(MotionEvent event) {
        // getAction is compared without masking, so any value other than down, up or move, such as
        // cancel, is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                onTouchEvent(event);
                return;
            }

            // The up is not forwarded to the detector; the click is reported here instead. If a
            // move left the view or no callback is set, only a warning is logged.
            case MotionEvent.ACTION_UP: {
                if (!moved && userClickListener != null) {
                    userClickListener.onUserClick(event.getX(), event.getY());
                } else {
                    LogConfig.logger.w("View's onUserClick() is not registered.");
                }
                return;
            }

            case MotionEvent.ACTION_MOVE: {
                // moving outside the view's bounds cancels the click
                if (isWithinView(event, view)) {
                    onTouchEvent(event);
                } else {
                    // moved stays true until the next down, so coming back inside the view does
                    // not restore the click.
                    moved = true;
                }
                return;
            }
        }
    }

    /**
     * Passing null clears the callback, after which an up only logs a warning.
     */
    public void setUserClickListener(GestureCallback userClickListener) {
        this.userClickListener = userClickListener;
    }

    /**
     * Coordinates are relative to the view, so the bounds run from 0 to width and 0 to height
     * inclusive; for example, x = -1 counts as outside. A null event or view also counts as
     * outside.
     */
    private boolean isWithinView(MotionEvent event, View view) {
        if (event != null && view != null) {
            float x = event.getX();
            float y = event.getY();
            return x >= 0.0f && x <= view.getWidth()
                    && y >= 0.0f && y <= view.getHeight();
        } else {
            return false;
        }
    }

    public interface GestureCallback {

        void onUserClick(float x, float y);
    }
}
