/*
 * The id, content and send time are set only in the constructor and have no setters, so a message
 * never changes once created.
 */
package com.aldetia.artplatform.ui.test.rtc;

// A broadcast message; sendTime epoch ms
public class BoardcastModel {
    private int id;
    private String content;
    private long sendTime;

    public BoardcastModel(int id, String content, long sendTime) {
        this.id = id;
        this.content = content;
        this.sendTime = sendTime;
    }

    public int getId() { return id; }
    public String getContent() { return content; }
    public long getSendTime() { return sendTime; }
}
