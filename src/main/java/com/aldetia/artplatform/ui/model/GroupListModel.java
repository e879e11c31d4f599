/*
 * Describes one group of questions in an exam: an id, a message, a score, a group type, a
 * selection method, and the QuestionListModel entries that make up the group. Values are only
 * stored and returned, and the question list is shared by reference with whoever set it.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupListModel implements Serializable {

    /**
     * bId is a String here, unlike the long bId in ExamModel.
     */
    private String bId;
    private String msg;
    private ArrayList<QuestionListModel> questionList;
    /**
     * score is a whole-number long. Nothing here checks it against the sum of the scores in
     * questionList.
     */
    private long score;
    private String groupType;
    private String selectMethod;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getSelectMethod() {
        return selectMethod;
    }

    public void setSelectMethod(String selectMethod) {
        this.selectMethod = selectMethod;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<QuestionListModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<QuestionListModel> questionList) {
        this.questionList = questionList;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // Includes questionList through ArrayList.toString, so every question's full text is
        // nested inside.
        return "GroupListModel{" +
                "bId='" + bId + '\'' +
                ", msg='" + msg + '\'' +
                ", questionList=" + questionList +
                ", score=" + score +
                ", groupType='" + groupType + '\'' +
                ", selectMethod='" + selectMethod + '\'' +
                '}';
    }
}
