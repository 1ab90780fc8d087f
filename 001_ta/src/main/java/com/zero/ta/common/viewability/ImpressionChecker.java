package com.zero.ta.common.viewability;

import android.os.SystemClock;

/**
 * {@hide }
 * Impression Checker, tracks visibility
 */
public class ImpressionChecker {

	private MeasureSession session;
	private VisibilityChecker visibilityChecker = null;
	/**
	 * Zero until the first visibility check; afterwards the uptime of the last check.
	 */
	private long lastTickTime; //unit of ms.
	private long accumulatedTime; //unit of ms

	protected ImpressionChecker(MeasureSession session) {
		this.session = session;
		visibilityChecker = VisibilityChecker.create(this.session.config);
	}

	protected boolean isImpressed() {
		if (visibilityChecker == null) { //no visibilityChecker
			return false;
		}

		// 1 means visible
		if (visibilityChecker.evaluateVisibility(session.config,
				session.getView(), session.getMediaView()) == 1) {
			// Only intervals that end in a visible check are added, so an interval that was
			// visible only partly counts fully; e.g. ticks at 1000, 1200 and 1400 ms give 400 ms.
			// A tick from before the monitor last started (as after the screen was off) adds
			// nothing.
			if (lastTickTime > 0 && lastTickTime >= ImpressionMonitor.tickingSince) {
				accumulatedTime = accumulatedTime + (SystemClock.uptimeMillis() - lastTickTime);
			}
			lastTickTime = SystemClock.uptimeMillis();
			return meetsMinTime();
		} else {
			// A hidden check resets the baseline but keeps accumulatedTime, so visible time adds
			// up across gaps rather than needing to be continuous.
			lastTickTime = SystemClock.uptimeMillis();
			return false;
		}
	}

	private boolean meetsMinTime() {
		if (session.config != null) {
			return accumulatedTime >= session.config.minImpressionTime;
		} else {
			return false;
		}
	}
}
