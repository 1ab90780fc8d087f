/*
 * Lazily creates the single ImpressionMonitor behind start and end, using double-checked locking.
 */
package com.zero.ta.common.viewability;

/**
 * {@hide }
 * 所有视图监测相关(view). <p>
 * <p> 单例, 普通单例 </p>
 */

public abstract class MonitorBase {
	/**
	 * volatile makes the fully built instance visible to threads that skip the lock.
	 */
	private static volatile MonitorBase instance;

	public static MonitorBase getInstance() {
		if (instance == null) {
			synchronized (MonitorBase.class) {
				if (instance == null) {
					instance = new ImpressionMonitor();
				}
			}
		}
		return instance;
	}

	protected abstract void start();
	protected abstract void end();
}
