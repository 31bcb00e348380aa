package com.dalberio.serialport.message;

/**
 * EventBus event for everything from the serial port. MyService switches on the ordinals of Type,
 * so the order of its constants must not change.
 */
public class Message {

    public enum Type {
        connected, nak, response, disconnected, ack, sendError
    }

    private Object content;
    private Type type;
    private int id;
    private String name;

    public Message(Object content, Type type, String name) {
        this.content = content;
        this.type = type;
        this.name = name;
    }

    public Message(Object content, Type type, int id, String name) {
        this(content, type, name);
        this.id = id;
    }

    public Object getContent() {
        return content;
    }

    public Type getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
