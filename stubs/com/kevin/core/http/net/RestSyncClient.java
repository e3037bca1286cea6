/*
 * Stand-in for the maker's HTTP client library (com.kevin.core.http.net), written from the app's
 * callers: the blocking client's entry point; every RestClient call blocks already, so it hands
 * out the same builder.
 */
package com.kevin.core.http.net;

public class RestSyncClient {

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }
}
