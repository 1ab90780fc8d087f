/*
 * Base for request callbacks that may be called from any thread; it re-delivers start and failure
 * events to the Looper of the thread that built the callback. The constructor captures that Looper
 * in a Handler. Each onServer* entry point then posts to that Handler, or calls the subclass hook
 * directly when there is no Handler. Raw failures are wrapped into a TaErrorCode before delivery.
 */
package com.zero.ta.common.callback;

import android.os.Handler;
import android.os.Looper;

import com.zero.ta.common.constant.TaErrorCode;

public abstract class BaseCallback {
    /**
     * Null when the constructing thread had no Looper or the subclass asked to skip it; every
     * dispatch then runs synchronously on the caller's thread.
     */
    protected Handler handler = null;

    public BaseCallback() {
        this(Looper.myLooper());
    }

    protected BaseCallback(boolean skipHandler) {
        this(skipHandler ? null : Looper.myLooper());
    }

    private BaseCallback(Looper looper) {
        if (looper != null) {
            this.handler = new MainHandler(looper);
        } else {
            this.handler = null;
        }

    }

    protected abstract void onRequestFailure(TaErrorCode error);

    public void onServerRequestFailure(int requestCode, final String responseString, Throwable error) {
        this.onServerRequestFailure(new TaErrorCode(requestCode, "erro msg = " + responseString));
    }

    public void onServerRequestFailure(int requestCode, byte[] responseBody, Throwable error) {
        // A null body gives the message text "erro msg = null" instead of throwing.
        this.onServerRequestFailure(new TaErrorCode(requestCode, "erro msg = " + (responseBody != null ? new String(responseBody) : null)));
    }

    public void onServerRequestFailure(final TaErrorCode error) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    BaseCallback.this.onRequestFailure(error);
                }
            });
        } else {
            this.onRequestFailure(error);
        }

    }

    public void onRequestStart(int requestCode) {
    }

    public void onServerRequestStart(final int requestCode) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    BaseCallback.this.onRequestStart(requestCode);
                }
            });
        } else {
            this.onRequestStart(requestCode);
        }

    }

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }
    }
}
