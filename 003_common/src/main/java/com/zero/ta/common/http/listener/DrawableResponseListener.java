/*
 * Delivers an image response as a Drawable. Raw bytes are decoded with BitmapFactory and wrapped
 * in a BitmapDrawable using the resources of CoreUtil's context. The Drawable overload takes an
 * image that is already built. Both post onRequestSuccess through the inherited handler when one
 * exists and otherwise call it on the reporting thread. Passing true to the boolean constructor
 * leaves the listener without a handler.
 */
package com.zero.ta.common.http.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.transsion.core.CoreUtil;

public abstract class DrawableResponseListener extends ResponseBaseListener {

    protected DrawableResponseListener() {
        super();
    }

    protected DrawableResponseListener(boolean noHandler) {
        super(noHandler);
    }

    protected DrawableResponseListener(Looper looper) {
        super(looper);
    }

    public abstract void onRequestSuccess(int httpCode, Drawable result);

    public final void onServerRequestSuccess(final int code, final Drawable result) {
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(code, result);
                }
            });
        } else {
            onRequestSuccess(code, result);
        }
    }

    @Override
    public final void onServerRequestSuccess(final int code, final byte[] result) {
        // A throw during decoding, including a null byte array whose length is read, is printed
        // and leaves drawable null, and success is still reported with null.
        Drawable drawable = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
            drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy is needed so the posted Runnable can capture it.
        final Drawable finalDrawable = drawable;

        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestSuccess(code, finalDrawable);
                }
            });
        } else {
            onRequestSuccess(code, finalDrawable);
        }
    }
}
