// Plain stand-in for the Hyphenate chat SDK's EMMessage: one in-memory text message with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private final String from;
    private final String to;
    private final String text;
    private final long msgTime;
    private final Map<String, String> attributes = new HashMap<>();

    /**
     * A text message from one chat user to another; an outgoing one has from = the current user,
     * an incoming one has to = the current user.
     */
    public EMMessage(String from, String to, String text) {
        this.from = from == null ? "" : from;
        this.to = to == null ? "" : to;
        this.text = text == null ? "" : text;
        this.msgTime = System.currentTimeMillis();
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** A shared item travels as the attributes "type" and "id". */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** Null when the message has no such attribute. */
    public String getStringAttribute(String key) {
        return attributes.get(key);
    }
}
