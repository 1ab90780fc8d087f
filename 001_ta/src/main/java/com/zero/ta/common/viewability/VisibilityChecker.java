/*
 * Chooses and runs the visibility test for a measured view, returning 1 for visible and 2 for not.
 * create picks the percent checker when minVisiblePercent is positive, otherwise the pixel checker
 * when minVisiblePx is positive, otherwise none. evaluateVisibility first checks that the view is
 * shown, not fully transparent and attached. It then runs the subclass's area test and checks each
 * ancestor's visibility. Finally, when a media view is given, that view decides the result.
 */
package com.zero.ta.common.viewability;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zero.ta.api.view.MediaView;

/**
 * {@hide }
 * Visibility Checker, Checks the visibility from target MeasureConfig's
 * Results: 1 means visible, 2 means not visible.
 */

public abstract class VisibilityChecker {

	/**
	 * Output buffer for getGlobalVisibleRect, overwritten by each measureVisibility call on this
	 * checker.
	 */
	protected final Rect visibleRect = new Rect();

	protected static VisibilityChecker create(MeasureConfig config) {
		if (config == null) {
			return null;
		}

		if (config.minVisiblePercent > 0f) { //use percent.
			return new PercentVisibilityChecker();
		} else if (config.minVisiblePx > 0) { //use px
			return new PixelVisibilityChecker();
		} else {//no visibilityChecker, do nothing.
			return null;
		}
	}

	protected abstract int measureVisibility(MeasureConfig config, View view);

	protected int evaluateVisibility(MeasureConfig config, View view, MediaView mediaView) {
		if (!isViewVisible(view) || config == null) {
			return 2;
		}

		int visibility = measureVisibility(config, view);
		if (visibility == 2 ) {
			return visibility;
		}

		//check view's parent(s).
		if (hasHiddenParent(view)) {
			return 2;
		}

		// A given media view replaces the area result: 1 only if it is visible and attached,
		// otherwise 2.
		if (mediaView != null) {
			visibility = isMediaVisible(mediaView);
		}
		return visibility;
	}

	//if view parent is hidden or untraceable
	/**
	 *  检查当前的view的是否存在父view是非可视化的
	 * @param view
	 * @return
	 */
	private boolean hasHiddenParent(View view) {
		if (view != null && view.getParent() != null) {
			View tracer = view;
			// Walks up while the parent is a ViewGroup, and stops at the top, whose parent is not
			// a ViewGroup.
			while (tracer.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) tracer.getParent();
				if (parent.getVisibility() != View.VISIBLE) {
					//父view不是可视的
					return true;
				}
				tracer = parent;
			}
			return false;
		} else {
			return false;
		}
	}

	//检查view是满足具有可视化的条件值
	private boolean isViewVisible(View view) {
		// Alpha 0 counts as hidden even when the visibility is VISIBLE.
		if (view == null || view.getVisibility() != View.VISIBLE
				|| view.getAlpha() == 0) {
			return false;
		}
		//判读当前view是关联到window
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// isAttachedToWindow exists from API 19 on; older versions skip this check.
			if (!view.isAttachedToWindow()) {
				return false;
			}
		}

		return view.getRootView() != null;
	}

	//检查MediaView是满足具有可视化的条件值
	private int isMediaVisible(MediaView mediaView) {
		if (mediaView == null || !isViewVisible(mediaView)) {
			return 2;
		}

		return mediaView.isAttached() ? 1 : 2;
	}
}
