/*
 * Turns raw touch events for one view into click callbacks with coordinates. Callers pass each
 * event to sendTouchEvent: a down clears the left-view flag, moves inside the view's bounds go on
 * to the gesture detector, and any move outside sets the flag. An up reports a click to the
 * registered listener only when the flag is still clear. That flag is the only state carried from
 * one event of a gesture to the next.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zero.ta.common.utils.LogConfig;

/**
 * The proxy for handling gestures.
 */
public class ViewGestureDetector extends GestureDetector {

    private final View targetView;

    private GestureListener gestureListener = null;

    /**
     * Set once any move in the current gesture lands outside the view; cleared again on each down.
     */
    private boolean touchLeftView;

    /**
     * May be null, in which case every up only logs a warning.
     */
    private UserClickListener userClickListener;

    // -----------------------------------------------------------------------------------------
    // Constructors and Initialization
    // -----------------------------------------------------------------------------------------

    public ViewGestureDetector(Context context, View targetView) {
        this(context, targetView, new GestureListener());
    }

    private ViewGestureDetector(Context context, View targetView, GestureListener listener) {

        super(context, listener);

        touchLeftView = false;

        this.gestureListener = listener;
        this.targetView = targetView;

        // Long press is switched off so that a held finger raises no long-press gesture on the
        // listener.
        setIsLongpressEnabled(false);
    }

    // -----------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------

    public void sendTouchEvent(MotionEvent event) {

        // The raw action is compared directly, so multi-touch pointer actions fall through to the
        // default branch.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchLeftView = false;
                onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isInsideView(event, targetView)) {
                    onTouchEvent(event);
                } else {
                    touchLeftView = true;
                }
                break;


            case MotionEvent.ACTION_UP:
                // The up event is not passed to the detector; it only decides whether a click is
                // reported.
                if (touchLeftView || userClickListener == null) {
                    LogConfig.logger.w("View's onUserClick() is not registered.");
                } else {
                    userClickListener.onUserClick(event.getX(), event.getY());
                }
                break;

            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Setters & Getters
    // -----------------------------------------------------------------------------------------

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    // ---------------------------------------------------------------------------------------------
    // Helper Methods
    // ---------------------------------------------------------------------------------------------

    private boolean isInsideView(MotionEvent event, View targetView) {

        if (event == null || targetView == null) {
            return false;
        }

        // Edges count as inside: for a view 100 wide, x = 100 is inside, while x = 100.5 or x =
        // -0.1 is not.
        float x = event.getX(), y = event.getY();
        return x >= 0 && x <= targetView.getWidth()
                && y >= 0 && y <= targetView.getHeight();

    }


    // -----------------------------------------------------------------------------------------
    // Interface Definition
    // -----------------------------------------------------------------------------------------

    public interface UserClickListener {

        /**
         * Called when the view is clicked.
         *
         * @param x x-coordinate inside the view
         * @param y y-coordinate inside the view
         */
        void onUserClick(float x, float y);
    }
}
