/*
 * Counts down a fixed span on the thread that owns its Handler, calling onTick with the
 * milliseconds left and then onFinish once the stop time passes. start fixes the stop time and
 * posts the first message, and each handled message schedules the next one. cancel ends that loop.
 * start, cancel and the handler all lock on the timer itself.
 */
package com.zero.ta.common.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;
    private boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        // Removing the pending message stops the loop, and the flag also stops a message already
        // being handled.
        handler.removeMessages(1);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A zero or negative span calls onFinish at once, on the calling thread, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // Elapsed realtime keeps counting during sleep and ignores wall-clock changes, so the end
        // point stays fixed.
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    long delay;
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    // In the last partial interval the timer waits only for the time left minus
                    // the tick's own duration. For example, 300 ms left and a 50 ms tick give a
                    // 250 ms delay.
                    if (millisLeft < countDownInterval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0){
                           delay = 0;
                        }
                    } else {
                        // For example, a 1000 ms interval with a 2500 ms tick gives -1500, then
                        // -500, then 500, so the next tick lands on an interval boundary.
                        delay = countDownInterval - lastTickDuration;
                        // skip intervals already used up by a slow onTick
                        while (delay < 0){
                            delay += countDownInterval;
                        }
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
