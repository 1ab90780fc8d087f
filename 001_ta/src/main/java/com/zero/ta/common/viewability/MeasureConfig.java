package com.zero.ta.common.viewability;

/**
 * {@hide }
 * 视图甄别的配置项
 *
 */
public class MeasureConfig {
	//时间域值
	public int minImpressionTime;   //unit of ms.
	//百分比域值
	public float minVisiblePercent;
	//像素数域值
	public int minVisiblePx;
}
