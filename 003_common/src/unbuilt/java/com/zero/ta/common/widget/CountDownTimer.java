package com.zero.ta.common.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown (倒计时) that calls onTick() at regular intervals
 * and onFinish() when the time is up.
 */
public abstract class CountDownTimer {

    /**
     * Millis from the call to start() until the countdown is done
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */

    private final long countDownInterval;

    /**
     * This is an absolute deadline on the elapsedRealtime clock, so the remaining time is worked
     * out fresh on each message, and a delayed tick does not push the finish later.
     */
    private long stopTimeInFuture;

    private boolean cancelled = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start, on the caller's
        // thread, and never calls onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // The first tick is posted at once rather than delayed, so onTick runs first with roughly
        // the full duration.
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private static final int MSG = 1;


    // handles counting down
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Holding the same lock as cancel and start means a cancel cannot interleave with a
            // tick that is already in progress.
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    if (millisLeft < countDownInterval) {
                        // In the last partial interval the next message is aimed at the deadline
                        // itself, so onFinish fires close to on time. For example, 300 ms left
                        // with a 1000 ms interval and a 20 ms onTick gives a 280 ms delay.
                        delay = millisLeft - tickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        delay = countDownInterval - tickDuration;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countDownInterval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
