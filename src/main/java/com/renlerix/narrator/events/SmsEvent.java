/*
 * Immutable event carrying a received SMS's sender address and body text, both fixed at
 * construction.
 */
package com.renlerix.narrator.events;

/**
 * 收到短信：发送方号码与内容
 */
public class SmsEvent {
    private final String address;
    private final String content;

    public SmsEvent(String address, String content) {
        this.address = address;
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }
}
