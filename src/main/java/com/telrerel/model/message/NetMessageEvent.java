/*
 * Immutable network-type event; its enum has only wifi and mobile, so it cannot report a lost
 * connection.
 */
package com.telrerel.model.message;

/**
 * 当前连上的网络类型。
 */
public class NetMessageEvent {
    public enum Type {
        wifi, mobile
    }

    private final Type type;

    public NetMessageEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
