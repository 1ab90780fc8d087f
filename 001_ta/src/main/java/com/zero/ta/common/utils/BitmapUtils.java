package com.zero.ta.common.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Returns the bitmap with both sides divided by ratio, e.g. a 1440 x 2560 bitmap and ratio
     * 1440 / 1080 give 1080 x 1920; null when a side would come to less than one pixel.
     */
    public static Bitmap scale(Bitmap bitmap, float ratio) {
        int width = Math.round(bitmap.getWidth() / ratio);
        int height = Math.round(bitmap.getHeight() / ratio);
        // Math.round drops a side under half a pixel to 0; for example, width 1 with ratio 3 gives
        // 0 and returns null.
        if (width <= 0 || height <= 0) {
            LogConfig.logger.w("bitmap can not be scaled by " + ratio);
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
