/*
 * Callback base that fixes, at construction, the thread its callbacks run on. The no-argument and
 * Looper constructors build a Handler on the given looper or, when none is given, on the
 * constructing thread's looper. The boolean constructor with true leaves handler null, so
 * callbacks run on whichever thread reports. Start and error callbacks, and the success callbacks
 * in subclasses, are posted through handler when it exists. The failure overloads that take a
 * status code fold the body into a TaErrorCode message and pass it to the single-argument form.
 */
package com.zero.ta.common.http.listener;

import android.os.Handler;
import android.os.Looper;

import com.zero.ta.common.constant.TaErrorCode;

public abstract class ResponseBaseListener {

	protected Handler handler = null;

	public ResponseBaseListener() {
		this(null);
	}

	protected ResponseBaseListener(boolean noHandler) {
		// With noHandler false this binds to the current thread's looper.
		this(noHandler ? null : Looper.myLooper(), noHandler);
	}

	protected ResponseBaseListener(Looper looper) {
		// A null looper falls back to the looper of the thread calling the constructor.
		this(looper == null ? Looper.myLooper() : looper, false);
	}

	private ResponseBaseListener(Looper looper, boolean noHandler) {
		if(!noHandler) {
			handler = new ListenerHandler(looper);
		} else {
			handler = null;
		}
	}

	private class ListenerHandler extends Handler {

        ListenerHandler(Looper looper) {
            super(looper);
        }
    }

	public void onServerRequestFailure(int statusCode, String responseMsg, Throwable e) {
        onServerRequestFailure(new TaErrorCode(statusCode, "erro msg = " + responseMsg));
    }

	public void onServerRequestFailure(int statusCode, byte[] responseBody, Throwable e) {
        // A null body appears as the text null in the message.
        onServerRequestFailure(new TaErrorCode(statusCode, "erro msg = " + (responseBody != null ? new String(responseBody) : null)));
    }

	public void onServerRequestFailure(final TaErrorCode errorCode) {
        if(handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    onRequestError(errorCode);
                }
            });
        } else {
            onRequestError(errorCode);
        }
    }

	protected abstract void onRequestError(final TaErrorCode errorCode);


	/**
	 * 请求成功，string数据返回，子类重写方法
	 * @param httpCode
	 * @param content
	 */
	
	public void onServerRequestSuccess(int httpCode, String content) {
	}

	
	public void onServerRequestSuccess(String content) {
		// The one-argument form reports a status of 200 to the two-argument form.
		onServerRequestSuccess(200, content);
	}


	/**
	 * 请求成功，byte数组数据返回，子类重写方法
	 * @param httpCode
	 * @param content
	 */
	
	public abstract void onServerRequestSuccess(int httpCode, byte[] content);


	/**
	 * 请求开始，子类需要重写
	 */
	public void onRequestStart(int requestCode) {
    }

	/**
	 * 请求开始
	 */
	public void onServerRequestStart(final int requestCode) {
        if(handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    onRequestStart(requestCode);
                }
            });
        } else {
            onRequestStart(requestCode);
        }
	}
}
