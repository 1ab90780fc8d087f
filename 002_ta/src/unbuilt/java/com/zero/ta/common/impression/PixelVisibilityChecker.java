/*
 * Judges a view shown when its visible on-screen area, in square pixels, reaches the configured
 * minimum, whatever the view's total size.
 */
package com.zero.ta.common.impression;

import android.view.View;

public class PixelVisibilityChecker extends VisibilityChecker {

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

        long visibleArea = (long) visibleRect.height() * visibleRect.width();
        long viewArea = (long) view.getHeight() * view.getWidth();
        // A view with zero laid-out area counts as hidden even if a visible rectangle was
        // reported.
        if (viewArea <= 0) {
            return IS_HIDDEN;
        }

        // Example: a 100 × 40 visible rectangle is 4000 pixels, which passes a minVisiblePx of
        // 3000.
        return visibleArea >= config.minVisiblePx ? IS_SHOWN : IS_HIDDEN;
    }
}
