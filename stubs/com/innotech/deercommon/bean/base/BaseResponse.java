/*
 * Stand-in for the maker's common UI library (com.innotech.deercommon), written from the app's
 * callers: the server's answer envelope without its data, for calls that only need the outcome.
 */
package com.innotech.deercommon.bean.base;

public class BaseResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
