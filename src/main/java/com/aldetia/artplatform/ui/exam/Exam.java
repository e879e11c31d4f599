/*
 * Serializable value holder for one exam item: a business id, a group id and a question id, the
 * item text, current and total sizes, a status, a QuestionListModel, a save path and directory, a
 * group message, an answer count, the answers and a select method. It has no logic of its own;
 * callers fill it through setters and read it back through getters. Java serialization of an
 * instance also serializes the QuestionListModel, so that type must be serializable at runtime or
 * writing the object fails.
 */
package com.aldetia.artplatform.ui.exam;

import com.aldetia.artplatform.ui.model.QuestionListModel;

import java.io.Serializable;

public class Exam implements Serializable {
    private String bId;
    private String groupId;
    private String questionId;
    private String text;
    /**
     * Both sizes are stored as strings, so any arithmetic or comparison on them has to parse them
     * first.
     */
    private String currentSize;
    private String totalSize;
    private String status;
    private QuestionListModel questionListModel;
    private String savePath;
    private String dir;
    private String groupMsg;

    /**
     * answerCount is the only primitive field, so it starts at 0, while every other field starts
     * as null until a setter runs.
     */
    private int answerCount;
    private String answers;
    private String selectMethod;

    /**
     * The no-argument constructor leaves every reference field null; the object is meant to be
     * filled afterwards through the setters.
     */
    public Exam() {
    }

    public String getSelectMethod() {
        return selectMethod;
    }

    public void setSelectMethod(String selectMethod) {
        this.selectMethod = selectMethod;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public QuestionListModel getQuestionListModel() {
        return questionListModel;
    }

    public void setQuestionListModel(QuestionListModel questionListModel) {
        this.questionListModel = questionListModel;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupMsg() {
        return groupMsg;
    }

    public void setGroupMsg(String groupMsg) {
        this.groupMsg = groupMsg;
    }

    /**
     * Concatenates every field into one line. Null fields print as the text null, and the nested
     * model appears through its own toString, so the output is only as detailed as that method.
     */
    @Override
    public String toString() {
        return "Exam{" +
                "bId='" + bId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", text='" + text + '\'' +
                ", currentSize='" + currentSize + '\'' +
                ", totalSize='" + totalSize + '\'' +
                ", status='" + status + '\'' +
                ", questionListModel=" + questionListModel +
                ", savePath='" + savePath + '\'' +
                ", dir='" + dir + '\'' +
                ", groupMsg='" + groupMsg + '\'' +
                ", answerCount=" + answerCount +
                ", answers='" + answers + '\'' +
                ", selectMethod='" + selectMethod + '\'' +
                '}';
    }
}
