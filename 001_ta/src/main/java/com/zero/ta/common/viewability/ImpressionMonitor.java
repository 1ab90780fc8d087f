package com.zero.ta.common.viewability;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zero.ta.common.utils.LogConfig;

/**
 * 视图监测器
 * <p>
 * 主线程中进行自我循环的间隔循环定时,即间隔多长时间循环会调一次监测方法; 间隔200ms
 */

public class ImpressionMonitor extends MonitorBase {
	/**
	 * Recreated on each startTicking and nulled on stopTicking, which also stops a pending
	 * tickTask from rescheduling itself.
	 */
	private Handler handler = null;
	private boolean running = false;

	private ScreenStateReceiver screenReceiver = null;
	private ScreenStateReceiver.StateListener screenListener = null;
	/**
	 * Uptime at which ticking last started; a checker's tick from before it lies across a pause.
	 */
	static long tickingSince;

	protected ImpressionMonitor() {
		screenReceiver = new ScreenStateReceiver();
		screenListener = new ScreenStateReceiver.StateListener() {

			@Override
			public void onScreenStateChanged(boolean isScreenOn) {

				if (isScreenOn) {
					startTicking();
				} else {
					stopTicking();
				}
			}
		};
		screenReceiver.setListener(screenListener);
	}

	@Override
	protected void start() {
		// Skips a second start only while a tick is actually queued; otherwise the receiver is
		// registered again, in place of the one before and with the listener that end() cleared.
		if (running && handler != null && handler.hasMessages(0)) {
			LogConfig.logger.d("----------------monitor is running----------------------");
			return;
		}
		LogConfig.logger.d("----------------start monitor----------------------");
		this.startTicking();
		screenReceiver.unregisterReceiver();
		screenReceiver.setListener(screenListener);
		screenReceiver.start();
	}

	private void startTicking() {
		running = true;
		tickingSince = SystemClock.uptimeMillis();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// One immediate check, then a check every 200 ms: tickTask posts checkTask and reposts
		// itself, in one chain only.
		handler.post(checkTask);
		handler.removeCallbacks(tickTask);
		handler.postDelayed(tickTask, 200L);
	}

	private void stopTicking() {
		running = false;
		if (handler != null) {
			handler.removeCallbacks(tickTask);
			// A checkTask already posted still runs but does nothing because running is false.
			handler = null;
		}
	}

	private final Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			if (running) {
				//触发事件。
				ImpressionManager.getInstance().checkImpressions();
			}
		}
	};

	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			if (running && handler != null) {
				handler.post(checkTask);
				handler.postDelayed(tickTask, 200L);
			}
		}
	};

	@Override
	protected void end() {
		LogConfig.logger.d("----------------stop monitor----------------------");
		running = false;
		// Unregisters the receiver and clears its listener, so screen events cannot restart
		// ticking after end(); start() sets it again.
		this.screenReceiver.unregisterReceiver();
		this.stopTicking();
	}
}
