// Stand-in for the maker's com.transsion HTTP library: HttpCallbackImpl, written from its callers
// in this project. The body is delivered as raw bytes, e.g. an encoded image.
package com.transsion.http.impl;

import android.os.Looper;

public abstract class HttpCallbackImpl extends ResponseCallback {

    /**
     * true: results are posted to the main looper; false: they arrive on the worker thread.
     */
    public HttpCallbackImpl(boolean postToMainThread) {
        super(postToMainThread ? Looper.getMainLooper() : null);
    }

    public abstract void onSuccess(int statusCode, byte[] response);

    /**
     * error is never null; statusCode is 0 and response null when no response arrived.
     */
    public abstract void onFailure(int statusCode, byte[] response, Throwable error);

    /**
     * Called on every success with the request URL as description; unless overridden it hands
     * on to onSuccess(int, byte[]).
     */
    public void onSuccess(int statusCode, byte[] response, String description) {
        onSuccess(statusCode, response);
    }

    @Override
    void deliver(int statusCode, byte[] body, Throwable error, String url) {
        if (error == null) {
            onSuccess(statusCode, body, url);
        } else {
            onFailure(statusCode, body, error);
        }
    }
}
