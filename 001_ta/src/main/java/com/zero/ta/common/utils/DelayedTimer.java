/*
 * Fires a listener callback once after a configurable delay (60000 ms unless changed) by posting a
 * runnable to a Handler. stop cancels everything pending and drops the listener, so a start after
 * stop needs setListener again.
 */
package com.zero.ta.common.utils;

import android.os.Handler;

public class DelayedTimer {

  private Handler handler = new Handler();
  private Runnable timeoutTask;
  private int delayMillis = 60000;

  private TimeoutListener listener;

  public void setDelayMillis(int delayMillis) {
    this.delayMillis = delayMillis;
  }

  public void setListener(TimeoutListener listener) {
    this.listener = listener;
  }

  public interface TimeoutListener {
    void onTimeout();
  }

  /**
   * 在delayMillis之后调用listener的onTimeout
   */
  public void start() {
    if (handler == null) {
      handler = new Handler();
    }
    if (timeoutTask == null) {
      timeoutTask = new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onTimeout();
          }
        }
      };
    }
    // Each call posts the task once more, so two starts within the delay fire onTimeout twice.
    handler.postDelayed(timeoutTask, delayMillis);
  }

  /**
   * 停止计时，并且清空listener
   */
  public void stop() {
    listener = null;
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    timeoutTask = null;
  }
}
