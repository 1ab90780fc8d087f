/*
 * Sends a JSON POST to the ad server and reports the outcome to the listener held by RequestBase.
 * Callers set the url, post body, placement id and debug flag through the chained setters, and
 * netRequestPosExecute then hands postRequest to the shared pool, so the network call runs on a
 * pool thread. postRequest signals start, sends the body with a User-Agent header, and maps the
 * response to onServerRequestSuccess or onServerRequestFailure; an empty url or any exception
 * thrown while sending becomes a failure with code 10000.
 */
package com.zero.ta.common.http;

import android.text.TextUtils;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.listener.ResponseBaseListener;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.UserAgentUtil;

public class AdServerRequest extends RequestBase<AdServerRequest> {
    /**
     * Used here only in the log line before sending.
     */
    private String placementId = "0";
    private String url = "";
    private boolean debug = false;
    /**
     * Must be set before the request runs, because postRequest calls getPostBody as its first
     * step.
     */
    private IAdPostBody postBody = null;

    public AdServerRequest setPlacementid(final String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdServerRequest setPostBody(IAdPostBody postBody) {
        this.postBody = postBody;
        return this;
    }

    public AdServerRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    @Override
    protected void netRequestPosExecute() {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                postRequest();
            }
        });
    }

    private void postRequest() {
        // A null body makes content.trim throw inside the try below, which then reports failure
        // code 10000.
        String content = postBody.getPostBody();
        try {
            LogConfig.logger.d("full url:=" + url + " placementid:=" + placementId);
            LogConfig.logger.d("content=" + content.trim());
            // An empty url sends nothing and is reported as a failure.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("url is empty");
            } else {
                if (listener != null) {
                    listener.onServerRequestStart(1);
                }
                // Connect and read use the same TIMEOUT_IN_MILLIS; the debug flag only switches
                // client logging.
                HttpClient.postJson()
                        .log(debug)
                        .content(content)
                        .connectTimeout(TIMEOUT_IN_MILLIS)
                        .readTimeout(TIMEOUT_IN_MILLIS)
                        .url(url)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .build()
                        .execute(
                                new StringCallback(true) {
                                    @Override
                                    public void onSuccess(int statusCode, String response) {
                                        // Read once: cancelRequest may clear the field on another
                                        // thread.
                                        ResponseBaseListener listener = AdServerRequest.this.listener;

                                        LogConfig.logger.d("status code:=" + statusCode + "  response =" + response);
                                        // A null or empty body is not passed on as success; it
                                        // becomes HTTP_RESPONSE_ERROR with a null throwable.
                                        if (!TextUtils.isEmpty(response)) {
                                            if (listener != null) {
                                                listener.onServerRequestSuccess(statusCode, response);
                                            }
                                        } else {
                                            if (listener != null) {
                                                listener.onServerRequestFailure(TaErrorCode.HTTP_RESPONSE_ERROR.getErrorCode(), TaErrorCode.HTTP_RESPONSE_ERROR.getErrorMessage(), null);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response, Throwable throwable) {
                                        ResponseBaseListener listener = AdServerRequest.this.listener;
                                        LogConfig.logger.e("error statusCode:=" + statusCode + " error message = " + throwable.getMessage());
                                        if (listener != null) {
                                            listener.onServerRequestFailure(statusCode, response, throwable);
                                        }
                                    }
                                }
                        );
            }
        } catch (Exception e) {
            LogConfig.logger.e(e.getMessage());
            if (listener != null) {
                listener.onServerRequestFailure(new TaErrorCode(10000, e.getMessage()));
            }
        }
    }

    /**
     * Supplies the JSON text when the request actually runs on the pool thread, not when
     * setPostBody is called.
     */
    public interface IAdPostBody {
        String getPostBody();
    }
}
