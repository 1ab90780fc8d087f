/*
 * Judges a view visible when the share of its area shown on screen reaches
 * config.minVisiblePercent.
 */
package com.zero.ta.common.viewability;

import android.view.View;

/**
 * {@hide }
 * use percent to evaluate view visibility.
 */

public class PercentVisibilityChecker extends VisibilityChecker {

	@Override
	protected int measureVisibility(MeasureConfig config, View view) {
		if (view == null || config == null) {
			return 2;
		}

		if (!view.getGlobalVisibleRect(visibleRect)) { //area covered by other views.
			return 2;
		}

		// The long casts keep the products of large dimensions from overflowing int.
		final long visibleViewArea = (long) visibleRect.height() * visibleRect.width();
		final long totalViewArea = (long) view.getHeight() * view.getWidth();

		if (totalViewArea <= 0) {
			return 2;
		}
		//转化成百分比的形式进行判断
		if (100 * visibleViewArea >= totalViewArea * config.minVisiblePercent) {
			return 1;
		} else {
			return 2;
		}

	}
}
