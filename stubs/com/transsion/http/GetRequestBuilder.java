// Stand-in for the maker's com.transsion HTTP library: the builder HttpClient.get() returns,
// written from its callers in this project.
package com.transsion.http;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    GetRequestBuilder() {
        super("GET");
    }
}
