package com.zero.ta.common.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.utils.DrawableUtils;
import com.zero.ta.common.utils.LogConfig;

/**
 * One image of an ad: its url, its mime (1 picture, 2 gif, 3 video cover) and, once cached, the
 * decoded drawable or the raw gif bytes.
 */
public class AdDrawable extends AdInfo.Image {

    public Drawable drawable;

    /**
     * A non-null value alone makes isGif true, whatever the mime says.
     */
    public byte[] gifBytes;

    public String url;

    private int mime;

    /**
     * False until setCached is called. The constructor never sets it.
     */
    private boolean cached;

    /**
     * How ImageCacheUtils caches it: 1 keeps the decoded drawable, 2 takes the mime of the cached
     * image, 3 only caches the bytes.
     */
    public int requestType;

    /**
     * The constructor takes only a BitmapDrawable, but setDrawable accepts any Drawable. getBitmap
     * must therefore cope with both.
     */
    public AdDrawable(int mime, BitmapDrawable drawable, byte[] gifBytes, String url) {
        this.mime = mime;
        this.drawable = drawable;
        this.gifBytes = gifBytes;
        this.url = url;
    }

    public int getMime() {
        return mime;
    }

    public void setMime(int mime) {
        this.mime = mime;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public byte[] getBytes() {
        return gifBytes;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * True when there is something to show: a gif or a live drawable.
     */
    public boolean isAvailable() {
        // This counts as unavailable only when there is no gif and the drawable is missing or its
        // bitmap is recycled. A non-bitmap drawable yields a null bitmap and so counts as alive.
        boolean isDrawableRecycle = drawable == null || (getBitmap() != null && getBitmap().isRecycled());
        return !(isDrawableRecycle && gifBytes == null);
    }

    /**
     * True when there is no image at all: no url to cache from and nothing to show.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(url) && !isAvailable();
    }

    public boolean isGif() {
        return gifBytes != null;
    }

    public boolean isDrawable() {
        return drawable != null;
    }

    /**
     * Returns true when a drawable was set or a Glide load was started. It returns false for a
     * null view or when neither a drawable nor gif bytes exist.
     */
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
                LogConfig.logger.d("bind gif through glide");
                // Set before loading, so a Glide call that returns normally reports true even if
                // decoding fails later.
                result = true;
                Glide.with(imageView.getContext()).load(gifBytes).into(imageView);
            } catch (Throwable t) {
                result = false;
                // Any throwable from Glide, such as the library missing at runtime, clears the
                // global flag for all later callers.
                ComConstant.isGlideExisted = false;
                LogConfig.logger.e(Log.getStackTraceString(t));
            }
        }
        return result;
    }

    /**
     * Pixel width of the drawable, 0 while there is none.
     */
    @Override
    public int getWidth() {
        return DrawableUtils.getDrawableWidth(drawable, 0);
    }

    @Override
    public int getHeight() {
        // Same as getWidth: 0 while there is no drawable.
        return DrawableUtils.getDrawableHeight(drawable, 0);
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
            LogConfig.logger.e(Log.getStackTraceString(e));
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
