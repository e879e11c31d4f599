/*
 * Records the progress of one answer to one exam question. It holds the exam, group and question
 * ids, an upload status with current and total sizes and a target server address, timing, answer
 * and playback counts, a score and a directory. Almost every value, counts and sizes included, is
 * stored as a String; only id is an int and examScore is a long. Callers set fields one at a time
 * and read them back, so any arithmetic on sizes or counts must parse the text at the caller.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

public class StatusModel implements Serializable {
    /**
     * id is an int, so it reads 0 until one of the setId overloads is called.
     */
    private int id;
    private String examId;
    private String groupId;
    private String bId;
    private String questionId;
    private String status;//上传状态
    /**
     * currentSize and totalSize are text. A progress figure such as 50 of 200 must be parsed from
     * both strings first, and parsing a null or non-numeric value throws NumberFormatException.
     */
    private String currentSize;
    private String totalSize;
    private String uploadUrl;//上传的服务器地址
    private String questionVer;
    private String questionType;
    /**
     * startTime and endTime are strings here, while ExamLive keeps its start and end times as
     * longs.
     */
    private String startTime;
    private String endTime;

    private String userSignId;//用户报名ID
    private String answerCount;//整体已经回答多少题
    private String answers;//客观题答案
    private String soundPlayCount;//播放语音次数
    private String videoPlayCount;//视频播放次数
    private long examScore;//单组试题分数
    private String dir;
    private String toBeSelect;

    public String getToBeSelect() {
        return toBeSelect;
    }

    public void setToBeSelect(String toBeSelect) {
        this.toBeSelect = toBeSelect;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getSoundPlayCount() {
        return soundPlayCount;
    }

    public void setSoundPlayCount(String soundPlayCount) {
        this.soundPlayCount = soundPlayCount;
    }

    public String getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(String videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public long getExamScore() {
        return examScore;
    }

    public void setExamScore(long examScore) {
        this.examScore = examScore;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public String getUserSignId() {
        return userSignId;
    }

    public void setUserSignId(String userSignId) {
        this.userSignId = userSignId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getId() {
        return id;
    }

    /**
     * This overload takes an Integer and unboxes it on assignment. setId(null) compiles, picks
     * this overload because an int parameter cannot take null, and then throws
     * NullPointerException.
     */
    public void setId(Integer integer) {
        this.id = integer;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * This overload takes an int. setId(5) with a primitive argument picks this one, because an
     * exact match wins over boxing. setId(Integer.valueOf(5)) picks the Integer overload instead,
     * and either way id ends as 5.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getQuestionVer() {
        return questionVer;
    }

    public void setQuestionVer(String questionVer) {
        this.questionVer = questionVer;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order. String fields appear inside single quotes even
        // when they are null, while id and examScore print as bare numbers.
        return "StatusModel{" +
                "id=" + id +
                ", examId='" + examId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", bId='" + bId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", status='" + status + '\'' +
                ", currentSize='" + currentSize + '\'' +
                ", totalSize='" + totalSize + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", questionVer='" + questionVer + '\'' +
                ", questionType='" + questionType + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userSignId='" + userSignId + '\'' +
                ", answerCount='" + answerCount + '\'' +
                ", answers='" + answers + '\'' +
                ", soundPlayCount='" + soundPlayCount + '\'' +
                ", videoPlayCount='" + videoPlayCount + '\'' +
                ", examScore=" + examScore +
                ", dir='" + dir + '\'' +
                ", toBeSelect='" + toBeSelect + '\'' +
                '}';
    }
}
