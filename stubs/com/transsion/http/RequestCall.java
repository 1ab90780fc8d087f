// Stand-in for the maker's com.transsion HTTP library: RequestCall, written from its callers in
// this project. execute returns at once; the request runs with HttpURLConnection on a
// TranssionPoolManager thread and the callback decides which thread hears the result.
package com.transsion.http;

import android.util.Log;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.impl.HttpCallbackImpl;
import com.transsion.http.impl.ResponseCallback;
import com.transsion.http.impl.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RequestCall {

    private static final String TAG = "HttpClient";
    private static final int CACHE_ENTRIES = 32;

    /**
     * Image bodies by URL, least recently used dropped first once there are more than 32.
     */
    private static final Map<String, byte[]> IMAGE_CACHE =
            new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
                    return size() > CACHE_ENTRIES;
                }
            };

    private final RequestBuilder<?> request;

    RequestCall(RequestBuilder<?> request) {
        this.request = request;
    }

    public void execute(StringCallback callback) {
        enqueue(callback);
    }

    public void execute(HttpCallbackImpl callback) {
        enqueue(callback);
    }

    private void enqueue(final ResponseCallback callback) {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                perform(callback);
            }
        });
    }

    /**
     * A 2xx status is a success with the whole body. Any other status, or a bad URL or I/O error
     * (status 0), is a failure with a non-null Throwable.
     */
    private void perform(ResponseCallback callback) {
        int status = 0;
        byte[] body = null;
        Throwable error = null;
        byte[] cached = request.cache ? cached(request.url) : null;
        if (cached != null) {
            status = 200;
            body = cached;
        } else {
            try {
                HttpURLConnection connection = open();
                try {
                    status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    body = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
                    if (!ok) {
                        error = new IOException("HTTP " + status + " from " + request.url);
                    } else if (request.cache) {
                        synchronized (IMAGE_CACHE) {
                            IMAGE_CACHE.put(request.url, body);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                error = e;
            }
        }
        if (request.log) {
            Log.d(TAG, request.method + " " + request.url + " -> " + status
                    + (error == null ? "" : " " + error));
        }
        callback.dispatch(status, body, error, request.url);
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        if (request.sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(request.sslSocketFactory);
        }
        connection.setRequestMethod(request.method);
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if ("POST".equals(request.method)) {
            byte[] payload = (request.content == null ? "" : request.content)
                    .getBytes(StandardCharsets.UTF_8);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
        }
        return connection;
    }

    private static byte[] cached(String url) {
        synchronized (IMAGE_CACHE) {
            return url == null ? null : IMAGE_CACHE.get(url);
        }
    }

    /**
     * A null stream (an error status with no body) gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }
}
