// Stand-in for the maker's com.transsion HTTP library: the shared part of its request builders,
// written from the builder chains in this project. Every setter returns the concrete builder, so
// the calls can be chained in any order.
package com.transsion.http;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    final String method;
    final Map<String, String> headers = new LinkedHashMap<>();
    String url;
    boolean log;
    int connectTimeout = 15000;
    int readTimeout = 15000;
    SSLSocketFactory sslSocketFactory;
    String content;
    boolean cache;

    RequestBuilder(String method) {
        this.method = method;
    }

    /**
     * On: the method, url and status of each request go to android.util.Log.
     */
    public T log(boolean log) {
        this.log = log;
        return self();
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /**
     * Null keeps the platform default for https URLs.
     */
    public T sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return self();
    }

    /**
     * In milliseconds; 15000 if never set.
     */
    public T connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return self();
    }

    /**
     * In milliseconds; 15000 if never set.
     */
    public T readTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return self();
    }

    public T addHeader(String name, String value) {
        headers.put(name, value);
        return self();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
