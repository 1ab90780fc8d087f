/*
 * Sends a GET to the configured url with a User-Agent header and the shared timeouts, then passes
 * the status code and body to a TypedCallback.
 */
package com.zero.ta.common.request;

import android.os.Looper;
import android.util.Log;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.UserAgentUtil;

import javax.net.ssl.SSLSocketFactory;

public class GetRequest extends AbstractRequest<TypedCallback> {

    /**
     * Empty until setUrl is called; each setter returns this so calls can be chained.
     */
    private String url = "";
    private boolean logEnabled = false;
    private SSLSocketFactory sslSocketFactory = null;

    public GetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public GetRequest setListener(TypedCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void execute() {
        try {

            // Called directly from start on the caller's thread, with no pool task, unlike the
            // post requests.
            HttpClient.get()
                    .log(logEnabled)
                    .url(url)
                    .sslSocketFactory(sslSocketFactory)
                    .connectTimeout(timeoutMillis)
                    .readTimeout(timeoutMillis)
                    .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(Looper.getMainLooper()) {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            LogConfig.logger.d("report track:" + url + ", success");
                            // A success is forwarded even when the body is empty, whereas the post
                            // requests turn that case into a failure.
                            if (listener != null) {
                                listener.onResponse(statusCode, response);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response, Throwable error) {
                            LogConfig.logger.d("report track:" + url + ", failed");
                            if (listener != null)
                                listener.onServerRequestFailure(statusCode, response, error);
                        }
                    });
        } catch (Throwable e) {
            // Anything thrown while building or starting the call is only logged, and the listener
            // hears nothing.
            LogConfig.logger.e(Log.getStackTraceString(e));
        }
    }
}
