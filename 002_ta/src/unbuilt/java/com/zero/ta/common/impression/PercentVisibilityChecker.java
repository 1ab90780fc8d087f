/*
 * Judges a view shown when its visible on-screen area is at least the configured percentage of its
 * full laid-out area.
 */
package com.zero.ta.common.impression;

import android.view.View;

public class PercentVisibilityChecker extends VisibilityChecker {

    @Override
    protected int computeVisibility(ViewabilityConfig config, View view) {
        if (view == null || config == null) {
            return IS_HIDDEN;
        }
        //如果rect是空的，说明view不在屏幕中
        //getGlobalVisibleRect是获取此view在屏幕上可见部分，父窗口中需要裁剪的就不算
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return IS_HIDDEN;
        }

        // Longs keep width times height from overflowing int.
        long visibleArea = (long) visibleRect.height() * visibleRect.width();
        long viewArea = (long) view.getHeight() * view.getWidth();
        if (viewArea <= 0) {
            return IS_HIDDEN;
        }

        // Multiplying instead of dividing avoids integer division; e.g. 100 × 5000 visible ≥ 50 ×
        // 10000 total, so a view exactly half visible passes a threshold of 50.
        return 100 * visibleArea >= config.minVisiblePercent * viewArea ? IS_SHOWN : IS_HIDDEN;
    }
}
