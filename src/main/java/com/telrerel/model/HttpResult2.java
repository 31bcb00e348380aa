/*
 * Read-only reply in which both the expiry date and the remaining count stay raw strings, so any
 * reader parses them itself; toString prints both for logs.
 */
package com.telrerel.model;

/**
 * 到期时间（"yyyy-MM-dd HH:mm:ss"）和剩余清洗次数的应答。
 */
public class HttpResult2<T> {
    private String overdueDate;
    private String remaining;

    public String getOverdueDate() {
        return overdueDate;
    }

    public String getRemaining() {
        return remaining;
    }

    @Override
    public String toString() {
        return "HttpResult2{overdueDate=" + overdueDate + ", remaining=" + remaining + "}";
    }
}
