/*
 * Describes one question as placed in an exam group: its id and version, score, submission and
 * file counts, when it is shown, how long media may play, and the camera, recording, mask and
 * face-verification settings used while answering. The question content itself sits in the nested
 * questionDto. Every member is a plain field with a getter and setter, so instances are filled and
 * read one field at a time. Java serialization of an instance also needs questionDto's class to be
 * serializable whenever that field is non-null.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

public class QuestionListModel implements Serializable {

    private String bId;
    /**
     * questionDto is the only field whose type is another model class. toString prints it through
     * that class's own toString.
     */
    private QuestionModel questionDto;
    private String questionId;
    /**
     * questionVer is text here, while ExamModel keeps paperVer as a long.
     */
    private String questionVer;
    private long score;
    /**
     * submitNum and fileNum are ints that read 0 when never set, so a 0 cannot be told apart from
     * a missing value.
     */
    private int submitNum;
    private String fileSourceType;
    private String stepInfo;
    /**
     * The spelling is videoWidth here, while ExamLive names its matching field videoWith. Code
     * that copies between the two must use each class's own accessor names.
     */
    private int videoHeight;
    private int videoWidth;
    private String maskUrl;
    private int fileNum;
    /**
     * The show window is held twice: as date strings here and as second counts in showStartSec and
     * showEndSec. Each setter changes only one form, so keeping the two consistent is up to the
     * caller.
     */
    private String showStartDateVal;
    private String showEndDateVal;
    private int showStartSec;
    private int showEndSec;
    /**
     * videoPlayTime and audioPlayTime are Integer rather than int, so they can be null to mean not
     * set. Unboxing a null one throws NullPointerException, for example int n =
     * q.getVideoPlayTime().
     */
    private Integer videoPlayTime;
    private Integer audioPlayTime;
    private String screenType;//考试试题显示控制
    private String recordStyle;
    /**
     * tempoUnit is an int that defaults to 0 when never set.
     */
    private int tempoUnit;
    private String cameraType;
    private String cameraDefinition;
    /**
     * recordSec is a nullable Integer like the play times, so it needs the same null check before
     * unboxing.
     */
    private Integer recordSec;

    /**
     * faceVerify and faceVerifySkip are flags kept as strings rather than booleans, so callers
     * compare their text. faceVerifyNum is a nullable Integer.
     */
    private String faceVerify;
    private String faceVerifySkip;
    private Integer faceVerifyNum;

    private String maskTips;//蒙版提示
    private String changeMaskAngle;//忽略蒙版角度

    private  String readQuestion;//可读题目
    public String getStepInfo() {
        return stepInfo;
    }

    public void setStepInfo(String stepInfo) {
        this.stepInfo = stepInfo;
    }


    public String getReadQuestion() {
        return readQuestion;
    }

    public void setReadQuestion(String readQuestion) {
        this.readQuestion = readQuestion;
    }

    /**
     * Returns the boxed value as is. A caller assigning the result to an int must first rule out
     * null.
     */
    public Integer getRecordSec() {
        return recordSec;
    }

    public void setRecordSec(Integer recordSec) {
        this.recordSec = recordSec;
    }

    public String getFaceVerify() {
        return faceVerify;
    }

    public void setFaceVerify(String faceVerify) {
        this.faceVerify = faceVerify;
    }

    public String getFaceVerifySkip() {
        return faceVerifySkip;
    }

    public void setFaceVerifySkip(String faceVerifySkip) {
        this.faceVerifySkip = faceVerifySkip;
    }

    public Integer getFaceVerifyNum() {
        return faceVerifyNum;
    }

    public void setFaceVerifyNum(Integer faceVerifyNum) {
        this.faceVerifyNum = faceVerifyNum;
    }

    public String getMaskTips() {
        return maskTips;
    }

    public void setMaskTips(String maskTips) {
        this.maskTips = maskTips;
    }

    public String getChangeMaskAngle() {
        return changeMaskAngle;
    }

    public void setChangeMaskAngle(String changeMaskAngle) {
        this.changeMaskAngle = changeMaskAngle;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getRecordStyle() {
        return recordStyle;
    }

    public void setRecordStyle(String recordStyle) {
        this.recordStyle = recordStyle;
    }

    public int getTempoUnit() {
        return tempoUnit;
    }

    public void setTempoUnit(int tempoUnit) {
        this.tempoUnit = tempoUnit;
    }

    public int getShowStartSec() {
        return showStartSec;
    }

    public void setShowStartSec(int showStartSec) {
        this.showStartSec = showStartSec;
    }

    public int getShowEndSec() {
        return showEndSec;
    }

    public void setShowEndSec(int showEndSec) {
        this.showEndSec = showEndSec;
    }

    public String getCameraDefinition() {
        return cameraDefinition;
    }

    public void setCameraDefinition(String cameraDefinition) {
        this.cameraDefinition = cameraDefinition;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public Integer getVideoPlayTime() {
        return videoPlayTime;
    }

    public void setVideoPlayTime(Integer videoPlayTime) {
        this.videoPlayTime = videoPlayTime;
    }

    public Integer getAudioPlayTime() {
        return audioPlayTime;
    }

    public void setAudioPlayTime(Integer audioPlayTime) {
        this.audioPlayTime = audioPlayTime;
    }

    public String getShowStartDateVal() {
        return showStartDateVal;
    }

    public void setShowStartDateVal(String showStartDateVal) {
        this.showStartDateVal = showStartDateVal;
    }

    public String getShowEndDateVal() {
        return showEndDateVal;
    }

    public void setShowEndDateVal(String showEndDateVal) {
        this.showEndDateVal = showEndDateVal;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public String getMaskUrl() {
        return maskUrl;
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getFileSourceType() {
        return fileSourceType;
    }

    public void setFileSourceType(String fileSourceType) {
        this.fileSourceType = fileSourceType;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public QuestionModel getQuestionDto() {
        return questionDto;
    }

    public void setQuestionDto(QuestionModel questionDto) {
        this.questionDto = questionDto;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionVer() {
        return questionVer;
    }

    public void setQuestionVer(String questionVer) {
        this.questionVer = questionVer;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, except stepInfo and readQuestion, which do not
        // appear in the output. A null Integer field prints as null without quotes.
        return "QuestionListModel{" +
                "bId='" + bId + '\'' +
                ", questionDto=" + questionDto +
                ", questionId='" + questionId + '\'' +
                ", questionVer='" + questionVer + '\'' +
                ", score=" + score +
                ", submitNum=" + submitNum +
                ", fileSourceType='" + fileSourceType + '\'' +
                ", videoHeight=" + videoHeight +
                ", videoWidth=" + videoWidth +
                ", maskUrl='" + maskUrl + '\'' +
                ", fileNum=" + fileNum +
                ", showStartDateVal='" + showStartDateVal + '\'' +
                ", showEndDateVal='" + showEndDateVal + '\'' +
                ", showStartSec=" + showStartSec +
                ", showEndSec=" + showEndSec +
                ", videoPlayTime=" + videoPlayTime +
                ", audioPlayTime=" + audioPlayTime +
                ", screenType='" + screenType + '\'' +
                ", recordStyle='" + recordStyle + '\'' +
                ", tempoUnit=" + tempoUnit +
                ", cameraType='" + cameraType + '\'' +
                ", cameraDefinition='" + cameraDefinition + '\'' +
                ", recordSec=" + recordSec +
                ", faceVerify='" + faceVerify + '\'' +
                ", faceVerifySkip='" + faceVerifySkip + '\'' +
                ", faceVerifyNum=" + faceVerifyNum +
                ", maskTips='" + maskTips + '\'' +
                ", changeMaskAngle='" + changeMaskAngle + '\'' +
                '}';
    }

}
