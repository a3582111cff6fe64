// Stand-in for the Hyphenate chat SDK's EMMessage: a text message with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Every message here carries a text body, and its time is the local clock in milliseconds, raised
 * to one past the previous message's time when the clock lags.
 */
public class EMMessage {
    private static long lastTime;

    private final String from;
    private final String to;
    private final long msgTime;
    private final EMTextMessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.body = new EMTextMessageBody(text);
        synchronized (EMMessage.class) {
            // strictly increasing, so it also serves as the message id
            msgTime = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        }
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public String getMsgId() {
        return String.valueOf(msgTime);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }
}
