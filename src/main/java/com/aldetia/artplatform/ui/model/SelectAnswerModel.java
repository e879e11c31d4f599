/*
 * Describes one answer option of a question: its id, its text and answer text, a number, the id of
 * a match target, and flags saying whether it is the answer, whether it is selected and whether it
 * has a remark. The flags are strings rather than booleans, so their meaning rests on the text the
 * caller stores.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

public class SelectAnswerModel implements Serializable {
    /**
     * bId is an int here, unlike the String bId in QuestionListModel and GroupListModel.
     */
    private int bId;
    private String isAnswer;
    /**
     * answerNum is a double, so whole numbers such as 3 print as 3.0 in toString.
     */
    private double answerNum;
    private String msg;
    private String answerMsg;
    private String isSelected;

    /**
     * matchRightId reads 0 when never set, so a 0 cannot be told apart from an unset id.
     */
    private int matchRightId;
    private String isRemark;

    public String getIsRemark() {
        return isRemark;
    }

    public void setIsRemark(String isRemark) {
        this.isRemark = isRemark;
    }

    public int getMatchRightId() {
        return matchRightId;
    }

    public void setMatchRightId(int matchRightId) {
        this.matchRightId = matchRightId;
    }

    public double getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(double answerNum) {
        this.answerNum = answerNum;
    }

    public String getAnswerMsg() {
        return answerMsg;
    }

    public void setAnswerMsg(String answerMsg) {
        this.answerMsg = answerMsg;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }


    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order. The String flags show inside quotes, with a
        // null one showing as 'null'.
        return "SelectAnswerModel{" +
                "bId=" + bId +
                ", isAnswer='" + isAnswer + '\'' +
                ", answerNum=" + answerNum +
                ", msg='" + msg + '\'' +
                ", answerMsg='" + answerMsg + '\'' +
                ", isSelected='" + isSelected + '\'' +
                ", matchRightId=" + matchRightId +
                ", isRemark='" + isRemark + '\'' +
                '}';
    }
}
