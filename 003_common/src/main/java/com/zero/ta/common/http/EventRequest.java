/*
 * Fires a plain GET at a URL and forwards status and body to the listener, with the callback built
 * on the main Looper. No timeouts or headers are set, so the client defaults apply.
 */
package com.zero.ta.common.http;

import android.os.Looper;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;

public class EventRequest extends RequestBase<EventRequest> {
    private String url = "";

    public EventRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Only null is replaced with ""; an empty url is passed on as it is.
     */
    protected String getRequestUrl() {
        if (url != null) {
            return url;
        }
        return "";
    }

    @Override
    protected void netRequestPosExecute() {
        HttpClient.get()
                .url(getRequestUrl())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (listener != null) {
                            listener.onServerRequestSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        if (listener != null) {
                            listener.onServerRequestFailure(statusCode, response, throwable);
                        }
                    }
                });
    }
}
