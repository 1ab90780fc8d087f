// Stand-in for the maker's com.transsion HTTP library: the common base of StringCallback and
// HttpCallbackImpl, written from their callers in this project. It decides which thread hears the
// result of a request.
package com.transsion.http.impl;

import android.os.Handler;
import android.os.Looper;

public abstract class ResponseCallback {

    /**
     * Null means the result is delivered on the request's worker thread.
     */
    private final Handler handler;

    ResponseCallback(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    /**
     * Called by RequestCall on the worker thread; a null error means success.
     */
    public void dispatch(final int statusCode, final byte[] body, final Throwable error,
                         final String url) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                deliver(statusCode, body, error, url);
            }
        };
        if (handler == null) {
            delivery.run();
        } else {
            handler.post(delivery);
        }
    }

    abstract void deliver(int statusCode, byte[] body, Throwable error, String url);
}
