/*
 * Posts a JSON body to url on a pool thread and reports the outcome to a TypedCallback. Callers
 * chain the setters, then call start. The base class checks connectivity, and execute queues
 * sendRequest. sendRequest asks the ContentProvider for the body, signals onServerRequestStart and
 * hands the post to HttpClient. Empty replies, HTTP failures and thrown exceptions all end in
 * onServerRequestFailure.
 */
package com.zero.ta.common.request;

import android.text.TextUtils;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.utils.LogConfig;

import javax.net.ssl.SSLSocketFactory;

/**
 * JSON post request with json string as request body
 */
public class JsonPostRequest extends AbstractRequest<TypedCallback> {

    private String url = "";
    private boolean logEnabled = false;
    private SSLSocketFactory sslSocketFactory = null;
    /**
     * Must be set before start; sendRequest reads it on the worker thread, not when the request is
     * built.
     */
    private ContentProvider contentProvider = null;

    /**
     * Supplies the body lazily, so the body reflects state at send time rather than at
     * construction.
     */
    public interface ContentProvider {
        String getContent();
    }


    public JsonPostRequest setContentProvider(ContentProvider provider) {
        this.contentProvider = provider;
        return this;
    }

    public JsonPostRequest setListener(TypedCallback listener) {
        this.listener = listener;
        return this;
    }

    public JsonPostRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public JsonPostRequest setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    @Override
    protected void execute() {
        // Queuing the work keeps body building and the network call off the caller's thread, so
        // start returns at once.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
    }

    private void sendRequest() {
        String content = contentProvider.getContent();
        try {
            LogConfig.logger.d("full url:=" + url);
            LogConfig.logger.d("content=" + content.trim());
            // An empty url sends nothing and is reported as error 10000.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("url is empty");
            } else {
                if (listener != null) {
                    // Reached only after the url check passes, so listeners get a start signal
                    // before any success or failure from the client.
                    listener.onServerRequestStart(1);
                }
                HttpClient.postJson()
                        .log(logEnabled)
                        .content(content)
                        .connectTimeout(timeoutMillis)
                        .readTimeout(timeoutMillis)
                        .url(url)
                        .build()
                        .execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                LogConfig.logger.d("status code:=" + statusCode + "  response =" + response);
                                // A success with an empty or null body becomes a failure carrying
                                // HTTP_RESPONSE_ERROR's code and message, so onResponse only ever
                                // receives non-empty text.
                                if (!TextUtils.isEmpty(response)) {
                                    if (listener != null) {
                                        listener.onResponse(statusCode, response);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onServerRequestFailure(TaErrorCode.HTTP_RESPONSE_ERROR.getErrorCode(), TaErrorCode.HTTP_RESPONSE_ERROR.getErrorMessage(), null);
                                    }
                                }


                            }

                            @Override
                            public void onFailure(int statusCode, String response, Throwable error) {
                                LogConfig.logger.e("error statusCode:=" + statusCode + " ,reponse: = " + response + ",error message = " + error.getMessage());
                                if (listener != null) {
                                    // The client's status code, body and throwable are passed
                                    // through unchanged.
                                    listener.onServerRequestFailure(statusCode, response, error);
                                }
                            }
                        });
            }
        } catch (Throwable e) {
            LogConfig.logger.e(e.getMessage());
            // Besides the empty url, anything thrown while building or starting the post lands
            // here and reaches the listener as a TaErrorCode carrying the exception's message.
            if (listener != null)
                listener.onServerRequestFailure(new TaErrorCode(10000, e.getMessage()));
        }
    }
}
