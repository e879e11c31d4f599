/*
 * Describes one exam as a tree of plain values: location codes and names, payment details, sign-up
 * and exam dates kept as text, scoring figures, rule media links and download links. Its groupList
 * holds GroupListModel entries, and each of those holds QuestionListModel entries, so one
 * ExamModel reaches the whole question set. Nested FileList objects pair a url with an md5 string.
 * The accessors only store and return references, so a list passed to a setter stays shared with
 * the caller, and later changes on either side show through.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamModel implements Serializable {
    private String alipayAccount;
    private String alipayUrl;
    private String area;
    /**
     * bId is a long here. GroupListModel and QuestionListModel hold bId as a String, and
     * SelectAnswerModel holds it as an int, so comparing ids across these classes needs a
     * conversion.
     */
    private long bId;
    private String cityCode;
    private String cityName;
    /**
     * cost is text, while score is a double and passScore is a long. Nothing here converts between
     * them, so any arithmetic on cost must parse it first, and parsing a null or non-numeric value
     * throws NumberFormatException.
     */
    private String cost;
    /**
     * The exam and sign-up dates (the fields ending in DateVal) are kept as unparsed strings in
     * whatever format the setter receives, so ordering them, such as sign-up ending before the
     * exam starts, is left to callers.
     */
    private String examEndDateVal;
    private long examMin;
    private String examStartDateVal;
    private String reviewType;
    /**
     * groupList stays null until it is set. Callers that iterate it must check for null first, and
     * toString then prints groupList=null.
     */
    private ArrayList<GroupListModel> groupList;
    private String levelName;
    private long localPersonNum;
    private String name;
    private long otherPersonNum;
    private long paperVer;
    private long passScore;
    private String provinceCode;
    private String provinceName;
    private String ruleVideoUrl;
    private String ruleWordUrl;
    private double score;
    private String signEndDateVal;
    private String signStartDateVal;
    private String subjectName;
    private String typeName;
    private String zipUrl;
    /**
     * urlList is a raw ArrayList with no element type. Reads need a cast, and the compiler cannot
     * check what gets stored.
     */
    private ArrayList urlList;
    private ArrayList<FileList> fileList;

    public ArrayList<FileList> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileList> fileList) {
        this.fileList = fileList;
    }

    public ArrayList getUrlList() {
        return urlList;
    }

    public void setUrlList(ArrayList urlList) {
        this.urlList = urlList;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getAlipayUrl() {
        return alipayUrl;
    }

    public void setAlipayUrl(String alipayUrl) {
        this.alipayUrl = alipayUrl;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public long getbId() {
        return bId;
    }

    public void setbId(long bId) {
        this.bId = bId;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getExamEndDateVal() {
        return examEndDateVal;
    }

    public void setExamEndDateVal(String examEndDateVal) {
        this.examEndDateVal = examEndDateVal;
    }

    public long getExamMin() {
        return examMin;
    }

    public void setExamMin(long examMin) {
        this.examMin = examMin;
    }

    public String getExamStartDateVal() {
        return examStartDateVal;
    }

    public void setExamStartDateVal(String examStartDateVal) {
        this.examStartDateVal = examStartDateVal;
    }

    /**
     * Returns the same list object that is held in the field, so adding or removing groups through
     * it changes this exam.
     */
    public ArrayList<GroupListModel> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<GroupListModel> groupList) {
        this.groupList = groupList;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public long getLocalPersonNum() {
        return localPersonNum;
    }

    public void setLocalPersonNum(long localPersonNum) {
        this.localPersonNum = localPersonNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOtherPersonNum() {
        return otherPersonNum;
    }

    public void setOtherPersonNum(long otherPersonNum) {
        this.otherPersonNum = otherPersonNum;
    }

    public long getPaperVer() {
        return paperVer;
    }

    public void setPaperVer(long paperVer) {
        this.paperVer = paperVer;
    }

    public long getPassScore() {
        return passScore;
    }

    public void setPassScore(long passScore) {
        this.passScore = passScore;
    }

    public String getRuleVideoUrl() {
        return ruleVideoUrl;
    }

    public void setRuleVideoUrl(String ruleVideoUrl) {
        this.ruleVideoUrl = ruleVideoUrl;
    }

    public String getRuleWordUrl() {
        return ruleWordUrl;
    }

    public void setRuleWordUrl(String ruleWordUrl) {
        this.ruleWordUrl = ruleWordUrl;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getSignEndDateVal() {
        return signEndDateVal;
    }

    public void setSignEndDateVal(String signEndDateVal) {
        this.signEndDateVal = signEndDateVal;
    }

    public String getSignStartDateVal() {
        return signStartDateVal;
    }

    public void setSignStartDateVal(String signStartDateVal) {
        this.signStartDateVal = signStartDateVal;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /**
     * FileList is a non-static inner class, so each FileList holds a hidden reference to the
     * ExamModel that created it. It can only be built as outer.new FileList(). Serializing a
     * FileList also serializes that enclosing ExamModel.
     */
    public class FileList implements Serializable {
        /**
         * md5 and url are both plain strings. No hash is computed or compared in this class.
         */
        private String md5;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public String toString() {
            // Prints url before md5, which is the reverse of the order the fields are declared in.
            return "FileList{" +
                    "url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // groupList, urlList and fileList print through ArrayList.toString, which calls each
        // element's toString. The nested GroupListModel, QuestionListModel and FileList text
        // therefore appears inline and can grow long for a large exam. A list that is null prints
        // as null.
        return "ExamModel{" +
                "alipayAccount='" + alipayAccount + '\'' +
                ", alipayUrl='" + alipayUrl + '\'' +
                ", area='" + area + '\'' +
                ", bId=" + bId +
                ", cityCode='" + cityCode + '\'' +
                ", cityName='" + cityName + '\'' +
                ", cost='" + cost + '\'' +
                ", examEndDateVal='" + examEndDateVal + '\'' +
                ", examMin=" + examMin +
                ", examStartDateVal='" + examStartDateVal + '\'' +
                ", reviewType='" + reviewType + '\'' +
                ", groupList=" + groupList +
                ", levelName='" + levelName + '\'' +
                ", localPersonNum=" + localPersonNum +
                ", name='" + name + '\'' +
                ", otherPersonNum=" + otherPersonNum +
                ", paperVer=" + paperVer +
                ", passScore=" + passScore +
                ", provinceCode='" + provinceCode + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", ruleVideoUrl='" + ruleVideoUrl + '\'' +
                ", ruleWordUrl='" + ruleWordUrl + '\'' +
                ", score=" + score +
                ", signEndDateVal='" + signEndDateVal + '\'' +
                ", signStartDateVal='" + signStartDateVal + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", typeName='" + typeName + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", urlList=" + urlList +
                ", fileList=" + fileList +
                '}';
    }
}
