/*
 * Holds the values for one live-stream session of an exam: a channel name, client type, token,
 * start and end times, exam and person ids, and video dimensions. It has no logic of its own.
 * Callers fill it through the setters and read it back through the getters. It can pass through
 * Java serialization because every field is a String, long or int.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

public class ExamLive implements Serializable {
    private String channelName;
    private String clientType;
    /**
     * Start and end times are raw long values. Nothing here checks that startTime comes before
     * endTime or sets their unit.
     */
    private long endTime;
    private int examId;
    private int personId;
    private long startTime;
    private String token;
    /**
     * The video dimensions are ints that read 0 until they are set, so a 0 looks the same as a
     * value that was never set.
     */
    private int videoHeight;
    private int videoWith;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWith() {
        return videoWith;
    }

    public void setVideoWith(int videoWith) {
        this.videoWith = videoWith;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order. String fields are wrapped in single quotes, so
        // a null token or name prints as 'null' inside the quotes and looks the same as the text
        // null.
        return "ExamLive{" +
                "channelName='" + channelName + '\'' +
                ", clientType='" + clientType + '\'' +
                ", endTime=" + endTime +
                ", examId=" + examId +
                ", personId=" + personId +
                ", startTime=" + startTime +
                ", token='" + token + '\'' +
                ", videoHeight=" + videoHeight +
                ", videoWith=" + videoWith +
                '}';
    }
}
