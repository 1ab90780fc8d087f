package com.zero.ta.common.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.util.AdLogUtil;

public class AdImage {

    public Drawable drawable;

    public byte[] gifBytes;

    public String filePath;

    public AdImage(Drawable drawable, byte[] gifBytes, String filePath) {
        this.drawable = drawable;
        this.gifBytes = gifBytes;
        this.filePath = filePath;
    }

    /**
     * Returns 2 when gif bytes are present and 1 otherwise, including when both fields are null.
     */
    public int getImei() {
        if (gifBytes != null) {
            return 2;
        }
        return 1;
    }

    public boolean isRecycled() {
        // This counts as recycled only when there is no gif and the drawable is missing or its
        // bitmap is recycled. A non-bitmap drawable yields a null bitmap and so counts as alive.
        boolean isDrawableRecycle = drawable == null || (getBitmap() != null && getBitmap().isRecycled());
        return isDrawableRecycle && gifBytes == null;
    }

    public boolean isGif() {
        return gifBytes != null;
    }

    public boolean isDrawable() {
        return drawable != null;
    }

    public boolean attachView(ImageView imageView) {
        boolean result = false;
        if (imageView == null) {
            return result;
        }

        // The drawable wins over gif bytes when both are set.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            result = true;
        } else if (gifBytes != null) {
            try {
                AdLogUtil.LOG.d("bind gif through glide");
                // Set before loading, so a Glide call that returns normally reports true even if
                // decoding fails later.
                result = true;
                Glide.with(imageView.getContext()).load(gifBytes).into(imageView);
            } catch (Throwable t) {
                result = false;
                // Any throwable from Glide, such as the library missing at runtime, clears the
                // global flag for all later callers.
                ComConstant.isGlideExisted = false;
                AdLogUtil.LOG.e(Log.getStackTraceString(t));
            }
        }
        return result;
    }

    private Bitmap getBitmap() {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // The cast fails for drawables that are not BitmapDrawable; the error is only logged
            // and null is returned.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Throwable e) {
            AdLogUtil.LOG.e(Log.getStackTraceString(e));
        }
        return bitmap;
    }

    /**
     * For a bitmap this is the in-memory pixel size, for a gif it is the encoded length. For
     * example, 100x100 ARGB_8888 gives 40000, and neither gives 0.
     */
    public int getByteSize() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            return bitmap.getByteCount();
        } else if (gifBytes != null) {
            return gifBytes.length;
        } else {
            return 0;
        }
    }
}
