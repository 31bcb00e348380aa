/*
 * Read-only generic reply in which data is typed by T and errorMsg is a plain string; toString
 * prints both fields for logs.
 */
package com.telrerel.model;

/**
 * 服务器应答：data 为结果，出错时 errorMsg 为原因。
 */
public class HttpResult<T> {
    private T data;
    private String errorMsg;

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "HttpResult{data=" + data + ", errorMsg=" + errorMsg + "}";
    }
}
