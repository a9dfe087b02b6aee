/*
 * Holds an error code, a message and a payload; only the payload has a getter.
 */
package com.bralerix.plugin.request.model;

/**
 * The server's response envelope.
 */
public class ResultData<T> {
    private int errorCode;
    private String errorMsg;
    private T data;

    public T getData() {
        return data;
    }
}
