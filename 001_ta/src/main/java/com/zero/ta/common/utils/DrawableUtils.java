/*
 * Measures a drawable's pixel width or height, using the bitmap size for a BitmapDrawable and the
 * intrinsic size otherwise, and falls back to a caller default.
 */
package com.zero.ta.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    public static int getDrawableWidth(Drawable drawable, int defaultValue) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                if(((BitmapDrawable) drawable).getBitmap() == null){
                    return defaultValue;
                }
                int width = ((BitmapDrawable) drawable).getBitmap().getWidth();
                LogConfig.logger.d("BitmapDrawable width:=" + width);
                // Non-positive sizes clamp to 0, so a drawable reporting -1 for no intrinsic width
                // yields 0 rather than the default.
                return width > 0 ? width : 0;
            } else if (drawable instanceof Drawable) {
                int width = drawable.getIntrinsicWidth();
                LogConfig.logger.d("Drawable width:=" + width);
                return width > 0 ? width : 0;
            }
        }
        // Reached for a null drawable; any non-null drawable has already returned above.
        return defaultValue;
    }

    public static int getDrawableHeight(Drawable drawable, int defaultValue) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    LogConfig.logger.d("BitmapDrawable height:=" + height);
                    return height > 0 ? height : 0;
                }
            } else if (drawable instanceof Drawable) {
                int height = drawable.getIntrinsicHeight();
                LogConfig.logger.d("Drawable height:=" + height);
                return height > 0 ? height : 0;
            }
        }
        // Reached for a null drawable, or for a BitmapDrawable whose bitmap is null, which matches
        // the width case.
        return defaultValue;
    }

}
