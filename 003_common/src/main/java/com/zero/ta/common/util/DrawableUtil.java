/*
 * Reports a drawable's pixel width or height. A bitmap-backed drawable reports its bitmap's size,
 * and any other drawable reports its intrinsic size. The caller's default is used only for a null
 * drawable or a missing bitmap, while a zero or negative size becomes 0.
 */
package com.zero.ta.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zero.ta.common.utils.LogConfig;

public class DrawableUtil {
	/**
	 * 获取Drawable的宽度
	 * 
	 * @param drawable
	 * @param def
	 */
	public static int getDrawableWidth(Drawable drawable, int def) {
		int width = 0;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bmp = bmpDrawable.getBitmap();
				if (bmp != null) {
					width = bmp.getWidth();
					LogConfig.logger.d("BitmapDrawable width:=" + width);
					width = (width > 0) ? width : 0;
				} else {
					// A BitmapDrawable without a bitmap has no size to read, so the caller's
					// default stands in.
					width = def;
				}
			} else if (drawable instanceof Drawable) {
				// Drawables without an intrinsic size, such as a plain colour, report -1, which
				// the next clamp turns into 0 rather than the default.
				width = drawable.getIntrinsicWidth();
				LogConfig.logger.d("Drawable width:=" + width);
				width = (width > 0) ? width : 0;
			} else {
				width = def;
			}
		} else {
			width = def;
		}
		return width;
	}

	/**
	 * 获取Drawable的高度
	 * 
	 * @param drawable
	 * @param def
	 */
	public static int getDrawableHeight(Drawable drawable, int def) {
		int height = 0;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null) {
					height = bmp.getHeight();
					LogConfig.logger.d("BitmapDrawable height:=" + height);
					height = (height > 0) ? height : 0;
				} else {
					height = def;
				}
			} else if (drawable instanceof Drawable) {
				height = drawable.getIntrinsicHeight();
				LogConfig.logger.d("Drawable height:=" + height);
				height = (height > 0) ? height : 0;
			} else {
				height = def;
			}
		} else {
			height = def;
		}
		return height;
	}
}
