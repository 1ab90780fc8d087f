/*
 * Decides whether an ad's thresholds allow visibility measuring: the time threshold must be
 * positive, and so must the percent or pixel threshold.
 */
package com.zero.ta.common.viewability;

import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.utils.LogConfig;

/**
 * {@hide } <p>
 * 是否可进行可视化度量
 */
public class MeasureSwitch {
	//handy util conf should open or not!
	public static boolean isMeasurable(AdInfo2 adInfo) {
		if (adInfo == null) {
			return false;
		}
		return hasValidThresholds(adInfo.minImpressionTime(), adInfo.minVisiblePercent(),
				adInfo.minVisiblePx());
	}

	/**
	 * 时间阈值必须为正, 且百分比或像素阈值至少一项为正
	 */
	public static boolean hasValidThresholds(int time, float percent, int px) {
		if (time <= 0) {
			LogConfig.logger.d("-------------------measure switch is closed-----------------------");
			return false;
		}

		// For example, time 1000 with percent 0 and px 100 passes. Time 1000 with both at zero
		// fails, because VisibilityChecker.create would then build no checker.
		if (percent<= 0 && px<= 0) {
			LogConfig.logger.d("-------------------measure switch is closed----------------");
			return false;
		}
		LogConfig.logger.d("--------------measure switch is opened--------------------");
		return true;
	}
}
