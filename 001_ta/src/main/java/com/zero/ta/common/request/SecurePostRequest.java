/*
 * Posts a JSON body on a pool thread like JsonPostRequest, but also gives the client an
 * SSLSocketFactory and a User-Agent header. The flow is the same. start checks connectivity,
 * execute queues sendRequest, and the ContentProvider builds the body on the worker thread. The
 * result or any failure then goes to the TypedCallback. Empty bodies, HTTP failures and thrown
 * exceptions are all reported through onServerRequestFailure.
 */
package com.zero.ta.common.request;

import android.text.TextUtils;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.UserAgentUtil;

import javax.net.ssl.SSLSocketFactory;

/**
 * JSON post request that also applies the log flag, SSL socket factory and User-Agent header
 */
public class SecurePostRequest extends AbstractRequest<TypedCallback> {

    private String version = "0";
    private String url = "";
    private boolean logEnabled = false;
    private SSLSocketFactory sslSocketFactory = null;
    /**
     * Must be set before start; sendRequest calls it on the worker thread when the request is
     * sent.
     */
    private ContentProvider contentProvider = null;

    /**
     * A separate type from JsonPostRequest.ContentProvider, so a provider written for one class
     * cannot be passed to the other.
     */
    public interface ContentProvider {
        String getContent();
    }


    public SecurePostRequest setContentProvider(ContentProvider provider) {
        this.contentProvider = provider;
        return this;
    }

    public SecurePostRequest setListener(TypedCallback listener) {
        this.listener = listener;
        return this;
    }

    public SecurePostRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public SecurePostRequest setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public SecurePostRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    protected void execute() {
        // start returns at once; body building and the client call both happen inside the pool
        // task.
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
                    // Signalled after the url check and before the request is built, so a rejected
                    // url never produces a start event.
                    listener.onServerRequestStart(1);
                }
                HttpClient.postJson()
                        .log(logEnabled)
                        .sslSocketFactory(sslSocketFactory)
                        .content(content)
                        .connectTimeout(timeoutMillis)
                        .readTimeout(timeoutMillis)
                        .url(url)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .build()
                        .execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                LogConfig.logger.d("status code:=" + statusCode + "  response =" + response);
                                // An empty or null body on success becomes a failure with
                                // HTTP_RESPONSE_ERROR's code and message instead of reaching
                                // onResponse.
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
                                    // The client's status code, body and throwable are passed to
                                    // the listener unchanged.
                                    listener.onServerRequestFailure(statusCode, response, error);
                                }
                            }
                        });
            }
        } catch (Throwable e) {
            LogConfig.logger.e(e.getMessage());
            // Exceptions from the url check, or from building and starting the post, end here and
            // reach the listener as a TaErrorCode with the exception's message.
            if (listener != null)
                listener.onServerRequestFailure(new TaErrorCode(10000, e.getMessage()));
        }
    }
}
