// Stand-in for the maker's com.transsion HTTP library: the builder HttpClient.postJson() returns,
// written from its callers in this project.
package com.transsion.http;

public class PostJsonRequestBuilder extends RequestBuilder<PostJsonRequestBuilder> {

    PostJsonRequestBuilder() {
        super("POST");
    }

    /**
     * The JSON text sent as the UTF-8 request body.
     */
    public PostJsonRequestBuilder content(String content) {
        this.content = content;
        return this;
    }
}
