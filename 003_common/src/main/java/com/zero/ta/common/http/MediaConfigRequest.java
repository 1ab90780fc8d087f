/*
 * Fetches a configuration document with a GET and reports it to the RequestBase listener.
 * netRequestPosExecute checks the url first and reports a failure without touching the network
 * when it is null or empty; otherwise it sends the request with the shared timeouts and a
 * User-Agent header. A non-empty response goes to onServerRequestSuccess and an error to
 * onServerRequestFailure.
 */
package com.zero.ta.common.http;

import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.listener.ResponseBaseListener;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.UserAgentUtil;

public class MediaConfigRequest extends RequestBase<MediaConfigRequest> {

    /**
     * Starts as null; getUrl turns null into "" so the emptiness check covers both.
     */
    private String url;

    public MediaConfigRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    private String getUrl() {
        if (url != null) {
            return url;
        }
        return "";
    }

    @Override
    protected void netRequestPosExecute() {
        // This local shadows the field, so the rest of the method works on the null-safe value.
        String url = getUrl();

        LogConfig.logger.d("netRequestPosExecute url = " + url);

        // A null or empty url sends nothing and is reported as a failure.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                // Code 10000 matches the code AdServerRequest uses for its own empty-url failure.
                listener.onServerRequestFailure(new TaErrorCode(10000, "url is empty"));
            }
        } else {
            HttpClient.get()
                    .url(url)
                    .connectTimeout(TIMEOUT_IN_MILLIS)
                    .readTimeout(TIMEOUT_IN_MILLIS)
                    .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(true) {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // An empty body returns without calling the listener, so neither
                            // success nor failure is reported for it.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            // Read once: cancelRequest may clear the field on another thread.
                            ResponseBaseListener listener = MediaConfigRequest.this.listener;
                            if (listener != null) {
                                // The response is logged only when a listener is present to
                                // receive it.
                                LogConfig.logger.d("response = " + response.trim());
                                listener.onServerRequestSuccess(statusCode, response);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response, Throwable throwable) {
                            ResponseBaseListener listener = MediaConfigRequest.this.listener;
                            if (listener != null) {
                                LogConfig.logger.e("error code = " + statusCode + ", error message  is = " + throwable.getMessage());
                                listener.onServerRequestFailure(statusCode, response, throwable);
                            }
                        }
                    });
        }
    }
}
