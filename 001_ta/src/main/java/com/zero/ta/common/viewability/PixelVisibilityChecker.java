/*
 * Judges a view visible when its on-screen area in pixels reaches config.minVisiblePx.
 */
package com.zero.ta.common.viewability;

import android.view.View;

/**
 * {@hide }
 * use pixel to evaluate view visibility.
 */

public class PixelVisibilityChecker extends VisibilityChecker {

	@Override
	protected int measureVisibility(MeasureConfig config, View view) {
		if (view == null || config == null) {
			return 2;
		}

		if (!view.getGlobalVisibleRect(visibleRect)) { //area covered by other views.
			return 2;
		}

		final long visibleViewArea = (long) visibleRect.height() * visibleRect.width();
		final long totalViewArea = (long) view.getHeight() * view.getWidth();

		// A zero-size view is reported not visible, even when minVisiblePx is zero or less.
		if (totalViewArea <= 0) {
			return 2;
		}
		//通用计算像素点的形式
		if (visibleViewArea >= config.minVisiblePx) {
			return 1;
		} else {
			return 2;
		}

	}
}
