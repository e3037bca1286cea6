/*
 * Stand-in for the maker's HTTP client library (com.kevin.core.http.net), written from the app's
 * callers: one blocking form POST to baseUrl + path over OkHttp. The server answers with the
 * envelope {"code":0,"message":"...","data":...}; code 0 gives data converted by Gson (or the whole
 * envelope when the type is a BaseResponse), any other code a RestException with that code.
 */
package com.kevin.core.http.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.exception.RestException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestClient<T> {

    private static final Gson GSON = new Gson();
    private static volatile String baseUrl;
    private static volatile OkHttpClient http;

    private final String url;
    private final Map<String, Object> params;
    private final Class<T> type;

    RestClient(String url, Map<String, Object> params, Class<T> type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }

    public static void init(String baseUrl) {
        RestClient.baseUrl = baseUrl;
    }

    /** The server's base URL given to init. */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    public Object request() {
        return execute();
    }

    public T execute() {
        if (baseUrl == null || url == null) throw new RestException(null, -1, baseUrl == null ? "RestClient.init was not called" : "no url");
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        String target = baseUrl.replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url);
        String body;
        int status;
        try (Response response = client().newCall(
                new Request.Builder().url(target).post(form.build()).build()).execute()) {
            status = response.code();
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            throw new RestException(e, -1, e.getMessage());
        }
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new RestException(e, status == 200 ? -1 : status, "bad answer from " + url + " (HTTP " + status + ")");
        }
        int code = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
        if (code != 0) {
            JsonElement message = envelope.get("message");
            throw new RestException(null, code, message == null || message.isJsonNull() ? null : message.getAsString());
        }
        if (BaseResponse.class.isAssignableFrom(type)) return GSON.fromJson(envelope, type);
        JsonElement data = envelope.get("data");
        if (type == Void.class || type == Object.class || data == null || data.isJsonNull()) return null;
        return GSON.fromJson(data, type);
    }

    private static OkHttpClient client() {
        if (http == null) {
            synchronized (RestClient.class) {
                if (http == null) {
                    http = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return http;
    }
}
