/*
 * Models the reply to the user-info query: BaseResult's content plus a nested Data of thirty-two
 * exam, place, payment, date, score and link values, two lists and an ExamLive object. Every
 * accessor only reads or writes one field; nothing is validated, parsed or derived. Both classes
 * implement Serializable, so an InfoResult can go through Java serialization, and fields inherited
 * from BaseResult are written too only if BaseResult is itself Serializable.
 */
package com.aldetia.artplatform.ui.result;

import com.aldetia.artplatform.ui.model.ExamLive;
import com.aldetia.artplatform.ui.model.GroupListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 查询用户信息
 */
public class InfoResult extends BaseResult implements Serializable {

    /**
     * Null until setData runs; as a non-transient field it is written along with the InfoResult
     * when that is serialized.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Prints only data, nothing held by BaseResult; with no data set the text reads InfoResult{,
     * data=null}.
     */
    @Override
    public String toString() {
        return "InfoResult{" +

                ", data=" + data +
                '}';
    }

    /**
     * Static nested and Serializable. Java serialization writes every non-transient field, so any
     * ExamLive, GroupListModel or ChoiceGroupList object held here has to be serializable as well,
     * or writing throws NotSerializableException.
     */
    public static class Data implements Serializable {
        private String slide;
        private String live;
        /**
         * Reuses the ChoiceGroupList type nested in SignPaperInfoResult.Data, so a change to that
         * class changes what this list holds and how it serializes.
         */
        private List<SignPaperInfoResult.Data.ChoiceGroupList> choiceGroupList;
        private String paperStyle;
        private ExamLive examLive;
        private String cityCode;
        private String cityName;
        private String provinceCode;
        private String provinceName;
        private String alipayAccount;
        private String alipayUrl;
        private String area;
        private String bId;
        private String cost;
        /**
         * Date values stay as the strings received; any parsing or ordering of examStartDateVal,
         * examEndDateVal and the sign dates is left to callers.
         */
        private String examEndDateVal;
        /**
         * Primitive long, like localPersonNum, otherPersonNum, paperVer, passScore and score:
         * these read 0 until set and can never be null, whereas the String and list fields start
         * as null.
         */
        private long examMin;
        private String examStartDateVal;
        /**
         * Declared as ArrayList rather than List, so setGroupList accepts only an ArrayList or a
         * subclass; a plain List has to be copied first, e.g. new ArrayList<>(list).
         */
        private ArrayList<GroupListModel> groupList;
        private String levelName;
        private long localPersonNum;
        private String name;
        private long otherPersonNum;
        private long paperVer;
        private long passScore;
        private String ruleVideoUrl;
        private String ruleWordUrl;
        private long score;
        private String signEndDateVal;
        private String signStartDateVal;
        private String subjectName;
        private String typeName;
        private String zipUrl;

        public String getSlide() {
            return slide;
        }

        public void setSlide(String slide) {
            this.slide = slide;
        }

        public String getLive() {
            return live;
        }

        public void setLive(String live) {
            this.live = live;
        }

        /**
         * Returns the stored list reference, not a copy; adding or removing items through it
         * changes this Data.
         */
        public List<SignPaperInfoResult.Data.ChoiceGroupList> getChoiceGroupList() {
            return choiceGroupList;
        }

        public void setChoiceGroupList(List<SignPaperInfoResult.Data.ChoiceGroupList> choiceGroupList) {
            this.choiceGroupList = choiceGroupList;
        }

        public String getPaperStyle() {
            return paperStyle;
        }

        public void setPaperStyle(String paperStyle) {
            this.paperStyle = paperStyle;
        }

        public ExamLive getExamLive() {
            return examLive;
        }

        public void setExamLive(ExamLive examLive) {
            this.examLive = examLive;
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

        public String getbId() {
            return bId;
        }

        public void setbId(String bId) {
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
         * Like choiceGroupList, hands back the stored ArrayList itself, so edits by the caller
         * land in this object.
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

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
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

        /**
         * Like ruleVideoUrl and ruleWordUrl, returned exactly as stored, with no check that it
         * holds a usable address.
         */
        public String getZipUrl() {
            return zipUrl;
        }

        public void setZipUrl(String zipUrl) {
            this.zipUrl = zipUrl;
        }

        /**
         * Lists all thirty-two fields, though not in declaration order. Strings are quoted; longs,
         * examLive and the two lists are printed bare through their own toString, e.g. examMin=90,
         * groupList=[] for an empty list and groupList=null when unset.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "alipayAccount='" + alipayAccount + '\'' +
                    ", alipayUrl='" + alipayUrl + '\'' +
                    ", area='" + area + '\'' +
                    ", bId='" + bId + '\'' +
                    ", cityCode='" + cityCode + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", cost='" + cost + '\'' +
                    ", examEndDateVal='" + examEndDateVal + '\'' +
                    ", examLive=" + examLive +
                    ", examMin=" + examMin +
                    ", examStartDateVal='" + examStartDateVal + '\'' +
                    ", slide='" + slide + '\'' +
                    ", groupList=" + groupList +
                    ", levelName='" + levelName + '\'' +
                    ", localPersonNum=" + localPersonNum +
                    ", name='" + name + '\'' +
                    ", otherPersonNum=" + otherPersonNum +
                    ", live='" + live + '\'' +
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
                    ", paperStyle='" + paperStyle + '\'' +
                    ", choiceGroupList=" + choiceGroupList +
                    '}';
        }
    }
}
