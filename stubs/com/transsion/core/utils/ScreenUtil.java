// Stand-in for the maker's com.transsion core library: ScreenUtil, written from its callers in
// this project. All values come from the DisplayMetrics of CoreUtil's context.
package com.transsion.core.utils;

import android.util.DisplayMetrics;

import com.transsion.core.CoreUtil;

public class ScreenUtil {

    /**
     * Window width in px.
     */
    public static int getWinWidth() {
        return metrics().widthPixels;
    }

    /**
     * Window height in px.
     */
    public static int getWinHeight() {
        return metrics().heightPixels;
    }

    /**
     * Rounds to the nearest px, e.g. 50 dp at density 2.75 gives 138.
     */
    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    private static DisplayMetrics metrics() {
        return CoreUtil.getContext().getResources().getDisplayMetrics();
    }
}
