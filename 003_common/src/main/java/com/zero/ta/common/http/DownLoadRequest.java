/*
 * Downloads the bytes at a URL through the image client with caching on and passes the status code
 * and raw bytes straight to the listener. netRequestPreExecute is overridden to call
 * netRequestPosExecute at once, so the download starts as soon as the pre-execute step is invoked.
 */
package com.zero.ta.common.http;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.HttpCallbackImpl;

public class DownLoadRequest extends RequestBase<DownLoadRequest> {
    private String url = "";

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Maps both null and empty url to "".
     */
    private String getRequestUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    @Override
    public void netRequestPreExecute() {
        netRequestPosExecute();
    }

    @Override
    protected void netRequestPosExecute() {
        // Connect uses the shared TIMEOUT_IN_MILLIS while reading is allowed 20000 ms, for larger
        // image bodies.
        HttpClient.image(CoreUtil.getContext())
                .log(false)
                .cache(true)
                .connectTimeout(TIMEOUT_IN_MILLIS)
                .readTimeout(20000)
                .url(getRequestUrl())
                .build()
                .execute(new HttpCallbackImpl(true) {
                    @Override
                    public void onSuccess(int statusCode, byte[] response) {
                        if (listener != null) {
                            listener.onServerRequestSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response, Throwable throwable) {
                        if (listener != null) {
                            listener.onServerRequestFailure(statusCode, response, throwable);
                        }
                    }
                });
    }
}
