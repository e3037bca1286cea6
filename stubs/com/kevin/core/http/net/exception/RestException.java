/*
 * Stand-in for the maker's HTTP client library (com.kevin.core.http.net), written from the app's
 * callers: the error a request ends with; code is the server's envelope code, or -1 when the
 * request never got an answer.
 */
package com.kevin.core.http.net.exception;

public class RestException extends RuntimeException {

    private final int code;

    public RestException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
