/*
 * Routes request start and failure notifications to subclass hooks on the thread whose Looper was
 * current when the callback was built. The constructor captures Looper.myLooper(). When a looper
 * exists, each onServer* entry posts its hook to a Handler on that looper. When the constructing
 * thread had no looper, the hook runs at once on the calling thread. The two raw failure overloads
 * fold their input into a TaErrorCode and go through the same dispatch.
 */
package com.zero.ta.common.request.callback;

import android.os.Handler;
import android.os.Looper;

import com.zero.ta.common.constant.TaErrorCode;

/**
 * Base of request callback.
 */
public abstract class BaseCallback {
    /**
     * onServerRequestFailure callback.
     *
     * @param requestId task request id.
     * @param msg       failure msg.
     * @param tr        exception of failure.
     */
    public void onServerRequestFailure(int requestId, String msg, Throwable tr) {
        // The Throwable is not carried into the TaErrorCode; only requestId and the message text
        // are kept.
        onServerRequestFailure(new TaErrorCode(requestId, "erro msg = " + msg));
    }

    public void onServerRequestFailure(int requestId, byte[] response, Throwable tr) {
        // A null response gives the text "erro msg = null"; non-null bytes are decoded with the
        // platform default charset.
        onServerRequestFailure(new TaErrorCode(requestId, "erro msg = " + (response != null ? new String(response) : null)));
    }

    public void onServerRequestFailure(final TaErrorCode error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseCallback.this.onRequestFailure(error);
                }
            });
        } else {
            this.onRequestFailure(error);
        }
    }

    /**
     * request start
     *
     * @param requestId : requestId
     */
    public void onServerRequestStart(final int requestId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseCallback.this.onRequestStart(requestId);
                }
            });
        } else {
            this.onRequestStart(requestId);
        }
    }

    /**
     * request start
     *
     * @param requestId : unique request id
     */
    public void onRequestStart(int requestId) {

    }

    /**
     * request failure
     *
     * @param error : error info
     */
    protected abstract void onRequestFailure(TaErrorCode error);

    protected Handler handler = null;

    public BaseCallback() {
        // Looper.myLooper() is null on a thread without a looper, which leaves handler null and
        // makes every hook run synchronously on the caller.
        this(Looper.myLooper());
    }

    private BaseCallback(Looper looper) {
        if (looper != null) {
            handler = new MainHandler(looper);
        } else {
            handler = null;
        }
    }

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }
    }
}
