/*
 * Stand-in for the maker's HTTP client library (com.kevin.core.http.net), written from the app's
 * callers: collects a request's path and form parameters.
 */
package com.kevin.core.http.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestClientBuilder {

    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RestClientBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RestClientBuilder params(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RestClientBuilder params(Map<String, Object> map) {
        if (map != null) params.putAll(map);
        return this;
    }

    public RestClientBuilder param(String key, Object value) {
        return params(key, value);
    }

    /** {@code log} says whether the value may be logged; nothing is logged here, so it's just added. */
    public RestClientBuilder paramWithFlag(String key, String value, boolean log) {
        return params(key, value);
    }

    public <T> RestClient<T> build(Class<T> type) {
        return new RestClient<>(url, new LinkedHashMap<>(params), type);
    }
}
