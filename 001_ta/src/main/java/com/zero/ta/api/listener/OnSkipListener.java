package com.zero.ta.api.listener;

/**
 * Callbacks for a skip control with a countdown.
 */
public interface OnSkipListener {

    /**
     * Called when the skip control is clicked.
     */
    void onClick();

    /**
     * Called when the countdown time ends.
     */
    void onTimeEnd();
}
