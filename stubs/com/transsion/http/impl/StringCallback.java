// Stand-in for the maker's com.transsion HTTP library: StringCallback, written from its callers in
// this project. The body is decoded as UTF-8 text.
package com.transsion.http.impl;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

public abstract class StringCallback extends ResponseCallback {

    /**
     * Results are posted to this looper.
     */
    public StringCallback(Looper looper) {
        super(looper);
    }

    /**
     * true: results are posted to the main looper; false: they arrive on the worker thread.
     */
    public StringCallback(boolean postToMainThread) {
        super(postToMainThread ? Looper.getMainLooper() : null);
    }

    /**
     * 2xx status with the whole body, "" when it was empty.
     */
    public abstract void onSuccess(int statusCode, String response);

    /**
     * error is never null; statusCode is 0 and response null when no response arrived.
     */
    public abstract void onFailure(int statusCode, String response, Throwable error);

    @Override
    void deliver(int statusCode, byte[] body, Throwable error, String url) {
        String text = body == null ? null : new String(body, StandardCharsets.UTF_8);
        if (error == null) {
            onSuccess(statusCode, text);
        } else {
            onFailure(statusCode, text, error);
        }
    }
}
