/*
 * Plain mutable holder with no checks: fields start as null or 0 until set, so an entity whose
 * type is never set reads as a text message, and the setters accept any value, including types
 * other than 0 and 1.
 */
package com.dc.lib.transfer.entity;

/**
 * One queued transfer item. Type 0 is a text message whose content is the text; type 1 is a file
 * whose content is its path. Head names the sender side ("server" or "client").
 */
public class MessageEntity {
    private int type;
    private String key;
    private String content;
    private String head;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
