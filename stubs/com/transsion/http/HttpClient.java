// Stand-in for the maker's com.transsion HTTP library: HttpClient, written from its callers in
// this project. Each entry point returns a builder whose build().execute(...) makes a real
// asynchronous HttpURLConnection request.
package com.transsion.http;

import android.content.Context;

public class HttpClient {

    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    /**
     * POST with the content(...) text as an application/json body.
     */
    public static PostJsonRequestBuilder postJson() {
        return new PostJsonRequestBuilder();
    }

    /**
     * GET that delivers the raw image bytes; the context is not needed by this stand-in.
     */
    public static ImageRequestBuilder image(Context context) {
        return new ImageRequestBuilder();
    }
}
