// Stand-in for the maker's com.transsion HTTP library: the builder HttpClient.image(Context)
// returns, written from its callers in this project.
package com.transsion.http;

public class ImageRequestBuilder extends RequestBuilder<ImageRequestBuilder> {

    ImageRequestBuilder() {
        super("GET");
    }

    /**
     * On: a successful body is kept in memory by URL and later requests for that URL are answered
     * from it with status 200, without network.
     */
    public ImageRequestBuilder cache(boolean cache) {
        this.cache = cache;
        return this;
    }
}
