/*
 * Downloads an image from url through the HTTP client's image loader with caching on. The raw
 * bytes go to an ImageCallback along with the requestType tag.
 */
package com.zero.ta.common.request;

import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.HttpCallbackImpl;
import com.zero.ta.common.request.callback.ImageCallback;
import com.zero.ta.common.utils.LogConfig;

public class ImageRequest extends AbstractRequest<ImageCallback> {
    /**
     * Echoed back in every success callback so one ImageCallback can tell several requests apart;
     * defaults to 1.
     */
    private int requestType = 1;
    private String url = "";

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest setListener(ImageCallback listener) {
        this.listener = listener;
        return this;
    }

    public ImageRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * Overrides start to skip the base connectivity check, so without a network the listener never
     * receives NETWORK_ERROR from this class.
     */
    @Override
    public void start() {
        execute();
    }

    @Override
    protected void execute() {
        try {

            HttpClient.image(CoreUtil.getContext())
                    .log(false)
                    .cache(true)
                    .connectTimeout(timeoutMillis)
                    .readTimeout(20 * 1000)
                    .url(url)
                    .build()
                    .execute(new HttpCallbackImpl(true) {
                        // This two-argument success passes a null description, while the
                        // three-argument overload below forwards the description the client
                        // supplies.
                        @Override
                        public void onSuccess(int statusCode, byte[] content) {
                            if (listener != null && listener instanceof ImageCallback) {
                                listener.onServerRequestSuccess(requestType, statusCode, content, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] response, Throwable error) {
                            if (listener != null) {
                                listener.onServerRequestFailure(statusCode, response, error);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, byte[] content, String description) {
                            if (listener != null && listener instanceof ImageCallback) {
                                listener.onServerRequestSuccess(requestType, statusCode, content, description);
                            }
                        }
                    });
        } catch (Throwable error) {
            // Anything thrown while building or starting the request is logged only and never
            // reaches the listener.
            LogConfig.logger.e(Log.getStackTraceString(error));
        }
    }
}
