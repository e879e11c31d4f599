/*
 * Mutable and Serializable: every field has a setter and starts unset (null or 0), and a PaperName
 * holds one through setNewExam. Serializing it also writes exams, so each Exam must be
 * serializable.
 */
package com.aldetia.artplatform.ui.newexam;

import com.aldetia.artplatform.ui.exam.Exam;
import java.io.Serializable;
import java.util.ArrayList;

// A question group of a paper: its questions, answered count and upload progress (current/total bytes)
public class NewExam implements Serializable {
    private String text;
    private String groupId;
    private int examNum;
    private long examScore;
    private int answerCount;
    /**
     * As ints, current and total top out at 2,147,483,647. A percentage needs total above 0; for
     * example, current 512 of total 2048 gives 25.
     */
    private int current;
    private int total;
    private ArrayList<Exam> exams;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public int getExamNum() { return examNum; }
    public void setExamNum(int examNum) { this.examNum = examNum; }
    public long getExamScore() { return examScore; }
    public void setExamScore(long examScore) { this.examScore = examScore; }
    public int getAnswerCount() { return answerCount; }
    public void setAnswerCount(int answerCount) { this.answerCount = answerCount; }
    public int getCurrent() { return current; }
    public void setCurrent(int current) { this.current = current; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    /**
     * Returns the stored list itself, so adding or removing through it changes this group.
     */
    public ArrayList<Exam> getExams() { return exams; }
    public void setExams(ArrayList<Exam> exams) { this.exams = exams; }
}
