/*
 * Turns a downloaded image byte array into an AdBitmap and delivers it to the subclass, posted to
 * the callback's Handler or called inline when there is none. Decoding runs on the calling thread
 * before the post, so only the finished result crosses threads. A header check picks either GIF,
 * kept as raw bytes, or a bitmap decode. Any decode that produces nothing becomes a failure with
 * code 9013.
 */
package com.zero.ta.common.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.zero.ta.common.bean.AdBitmap;
import com.zero.ta.common.constant.Constants;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.glide.load.ImageHeaderParser;
import com.zero.ta.common.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.zero.ta.common.util.Logger;

import java.nio.ByteBuffer;

public abstract class BitmapCallback extends BaseCallback {

    protected BitmapCallback() {
        super();
    }

    public abstract void onRequestSuccess(int requestCode, AdBitmap adBitmap);

    public final void onServerRequestSuccess(int type, final int requestCode, final byte[] data, final String url) {
        // Type 3 skips decoding entirely and reports success with a null AdBitmap.
        if (type == 3) {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        BitmapCallback.this.onRequestSuccess(requestCode, null);
                    }
                });
            } else {
                this.onRequestSuccess(requestCode, null);
            }
        } else {
            Drawable drawable = null;
            // -1 means no usable image. It becomes 1 for a decoded bitmap and 2 for a GIF, and
            // stays -1 if decoding throws or returns null; a null data array throws inside the try
            // and so also ends as the 9013 failure.
            int currentType = -1;

            try {
                DefaultImageHeaderParser parser = new DefaultImageHeaderParser();
                ImageHeaderParser.ImageType imageType = parser.getType(ByteBuffer.wrap(data));
                // A GIF is kept as GIF only when Constants.supportGif is set; otherwise it falls
                // through to the static bitmap decode below.
                if (imageType == ImageHeaderParser.ImageType.GIF && Constants.supportGif) {
                    if (imageType == ImageHeaderParser.ImageType.GIF) {
                        currentType = 2;
                        Logger.mainLogger.d("Current image type is gif");
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
                        currentType = 1;
                    }
                }
            } catch (Throwable throwable) {
                Logger.mainLogger.e(Log.getStackTraceString(throwable));
            }

            final int finalType = currentType;
            final Drawable finalDrawable = drawable;
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        if (finalType == -1) {
                            BitmapCallback.this.onRequestFailure(new TaErrorCode(9013, "parse bitmap error."));
                        } else {
                            // Raw bytes travel with the AdBitmap only for type 2; a type 1 result
                            // carries the Drawable and null bytes, and a GIF carries a null
                            // Drawable.
                            BitmapCallback.this.onRequestSuccess(requestCode, new AdBitmap(finalType, finalDrawable, finalType == 2 ? data : null, url));
                        }

                    }
                });
            } else if (finalType == -1) {
                this.onRequestFailure(new TaErrorCode(9013, "parse bitmap error."));
            } else {
                this.onRequestSuccess(requestCode, new AdBitmap(finalType, finalDrawable, finalType == 2 ? data : null, url));
            }
        }

    }
}
