package com.zero.ta.common.request.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.constant.TrackSuffixes;
import com.zero.ta.common.glide.load.ImageHeaderParser;
import com.zero.ta.common.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.zero.ta.common.utils.LogConfig;

import java.nio.ByteBuffer;

/**
 * Decodes image bytes into an AdDrawable and delivers it on the creating thread's looper when
 * there is one.
 */
public abstract class ImageCallback extends BaseCallback {

    protected ImageCallback() {
        super();
    }

    /**
     * success result
     *
     * @param drawable contains info of success item icon
     */
    public abstract void onRequestSuccess(int requestId, AdDrawable drawable);

    public final void onServerRequestSuccess(int requestType, int requestId, byte[] response, String desUrl) {

        // 3: empty item, nothing to decode
        if (requestType == 3) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(requestId, null);
                    }
                });
            } else {
                onRequestSuccess(requestId, null);
            }

            return;
        }

        // -1: parse failed, 1: picture, 2: gif
        int drawViewType = -1;
        BitmapDrawable drawable = null;
        try {
            ImageHeaderParser.ImageType imageType = new DefaultImageHeaderParser().getType(ByteBuffer.wrap(response));
            // GIF data stays raw only while TrackSuffixes.gifSupported is set; otherwise a GIF
            // goes through BitmapFactory like any other image.
            if (imageType == ImageHeaderParser.ImageType.GIF &&
                    TrackSuffixes.gifSupported) {
                //gif data is passed on raw instead of being decoded
                if (imageType == ImageHeaderParser.ImageType.GIF) {
                    drawViewType = 2;
                    LogConfig.logger.d("Current image type is gif");
                }
            } else {
                // A null or undecodable array throws or yields a null bitmap; either leaves
                // drawViewType at -1 and is reported as error 9013.
                Bitmap bm = BitmapFactory.decodeByteArray(response, 0, response.length);
                drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bm);

                drawViewType = bm == null ? -1 : 1;
            }
        } catch (Throwable t) {
            LogConfig.logger.e(Log.getStackTraceString(t));
        }

        final int finalDrawViewType = drawViewType;
        final BitmapDrawable finalDrawable = drawable;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalDrawViewType == -1) {
                        onRequestFailure(new TaErrorCode(9013, "parse bitmap error."));
                    } else {
                        // Only GIFs carry the raw bytes; for pictures the byte slot is null and
                        // the drawable holds the decoded image.
                        onRequestSuccess(requestId,
                                new AdDrawable(finalDrawViewType, finalDrawable, finalDrawViewType == 2 ? response : null, desUrl));
                    }

                }
            });
        } else if (finalDrawViewType == -1) {
            onRequestFailure(new TaErrorCode(9013, "parse bitmap error."));
        } else {
            onRequestSuccess(requestId,
                    new AdDrawable(finalDrawViewType, finalDrawable, finalDrawViewType == 2 ? response : null, desUrl));
        }
    }
}
