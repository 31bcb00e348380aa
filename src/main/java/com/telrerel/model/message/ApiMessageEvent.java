/*
 * Immutable event whose fields are final; because data is an untyped Object, a receiver casts it
 * to the type that goes with the event name.
 */
package com.telrerel.model.message;

/**
 * 服务器、推送和界面之间的事件：name 为事件名，data 为附带的数据（可为 null）。
 */
public class ApiMessageEvent {
    private final String name;
    private final Object data;

    public ApiMessageEvent(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }
}
