/*
 * Holds the details of one paper or exam offering as a plain value object: SignPaperInfoResult
 * wraps a single Data carrying location codes and names, cost, exam and sign-up dates, person
 * counts, scores, resource URLs, a raw pay-way list and a list of ChoiceGroupList entries, each
 * holding ChoiceList items. Each field has a plain getter and setter with no checks, and list
 * setters store the list given, so the object and the caller share it. ChoiceList and
 * ChoiceGroupList are inner classes, so their instances stay tied to an enclosing Data.
 */
package com.aldetia.artplatform.ui.result;

import java.io.Serializable;
import java.util.List;

/**
 * Adds one Data payload over BaseResult, with data null until setData runs; this class declares no
 * toString of its own, so its printed form comes from what it inherits.
 */
public class SignPaperInfoResult extends BaseResult implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so a Data can be built without a SignPaperInfoResult. Unset ints read as 0, cost as
     * 0.0, and Strings and lists as null.
     */
    public static class Data implements Serializable {

        private String alipayAccount;
        private String alipayUrl;
        /**
         * The accessors for bId keep the lowercase b, as getbId and setbId.
         */
        private int bId;
        /**
         * Codes and names for city and province are independent fields; nothing here checks that a
         * cityCode matches its cityName.
         */
        private String cityCode;
        private String cityName;
        private float cost;
        private String examEndDateVal;
        private int examMin;
        private String examStartDateVal;
        private String levelName;
        /**
         * The four person counts are independent ints; nothing here compares a Now count with its
         * matching total, so setting localNowPersonNum to 50 while localPersonNum is 40 is
         * accepted.
         */
        private int localPersonNum;
        private int localNowPersonNum;
        private String name;
        private int otherPersonNum;
        private int otherNowPersonNum;
        private int paperVer;
        /**
         * passScore and score are separate ints; nothing in this class compares them or limits
         * their range.
         */
        private int passScore;
        private String provinceCode;
        private String provinceName;
        private String ruleVideoUrl;
        private String ruleWordUrl;
        private int score;
        /**
         * Sign-up window dates are plain text; neither their format nor their order against the
         * exam dates is checked.
         */
        private String signEndDateVal;
        private String signStartDateVal;
        private String subjectName;
        private String typeName;
        private String zipUrl;

        /**
         * Elements are the inner ChoiceGroupList class, so each one carries an implicit link to
         * the Data it was created from.
         */
        private List<ChoiceGroupList> choiceGroupList;
        /**
         * A raw List, so elements come back as Object and their type is unchecked at compile time.
         */
        private List payWayList;

        public List getPayWayList() {
            return payWayList;
        }

        /**
         * Stores the caller's list itself; later changes to that list are seen through
         * getPayWayList.
         */
        public void setPayWayList(List payWayList) {
            this.payWayList = payWayList;
        }

        public List<ChoiceGroupList> getChoiceGroupList() {
            return choiceGroupList;
        }

        /**
         * Shares the given list rather than copying it; null leaves the field null.
         */
        public void setChoiceGroupList(List<ChoiceGroupList> choiceGroupList) {
            this.choiceGroupList = choiceGroupList;
        }

        public int getLocalNowPersonNum() {
            return localNowPersonNum;
        }

        public void setLocalNowPersonNum(int localNowPersonNum) {
            this.localNowPersonNum = localNowPersonNum;
        }

        public int getOtherNowPersonNum() {
            return otherNowPersonNum;
        }

        public void setOtherNowPersonNum(int otherNowPersonNum) {
            this.otherNowPersonNum = otherNowPersonNum;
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

        public int getbId() {
            return bId;
        }

        public void setbId(int bId) {
            this.bId = bId;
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

        public float getCost() {
            return cost;
        }

        public void setCost(float cost) {
            this.cost = cost;
        }

        public String getExamEndDateVal() {
            return examEndDateVal;
        }

        public void setExamEndDateVal(String examEndDateVal) {
            this.examEndDateVal = examEndDateVal;
        }

        public int getExamMin() {
            return examMin;
        }

        public void setExamMin(int examMin) {
            this.examMin = examMin;
        }

        public String getExamStartDateVal() {
            return examStartDateVal;
        }

        public void setExamStartDateVal(String examStartDateVal) {
            this.examStartDateVal = examStartDateVal;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getLocalPersonNum() {
            return localPersonNum;
        }

        public void setLocalPersonNum(int localPersonNum) {
            this.localPersonNum = localPersonNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOtherPersonNum() {
            return otherPersonNum;
        }

        public void setOtherPersonNum(int otherPersonNum) {
            this.otherPersonNum = otherPersonNum;
        }

        public int getPaperVer() {
            return paperVer;
        }

        public void setPaperVer(int paperVer) {
            this.paperVer = paperVer;
        }

        public int getPassScore() {
            return passScore;
        }

        public void setPassScore(int passScore) {
            this.passScore = passScore;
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

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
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
         * An inner class with no declared constructor, so the compiler-supplied one needs an
         * enclosing Data, as in data.new ChoiceList(). It is a separate type from SignInfoResult's
         * PrepareList despite having the same two fields, so one cannot be assigned to the other.
         */
        public class ChoiceList implements Serializable{
            private int paperQuestionId;
            private String questionName;

            public int getPaperQuestionId() {
                return paperQuestionId;
            }

            public void setPaperQuestionId(int paperQuestionId) {
                this.paperQuestionId = paperQuestionId;
            }

            public String getQuestionName() {
                return questionName;
            }

            public void setQuestionName(String questionName) {
                this.questionName = questionName;
            }

            @Override
            public String toString() {
                return "ChoiceList{" +
                        "paperQuestionId=" + paperQuestionId +
                        ", questionName='" + questionName + '\'' +
                        '}';
            }
        }

        /**
         * Groups ChoiceList items; also an inner class of Data, so creating one likewise needs a
         * Data instance.
         */
        public class ChoiceGroupList implements Serializable{
            private List<ChoiceList> choiceList;
            /**
             * Stored independently of choiceList; nothing here checks choiceNum against the list's
             * size, so a group with three items may report any choiceNum.
             */
            private int choiceNum;

            public int getChoiceNum() {
                return choiceNum;
            }

            public void setChoiceNum(int choiceNum) {
                this.choiceNum = choiceNum;
            }

            public List<ChoiceList> getChoiceList() {
                return choiceList;
            }

            public void setChoiceList(List<ChoiceList> choiceList) {
                this.choiceList = choiceList;
            }

            @Override
            public String toString() {
                // Prints choiceNum before choiceList although choiceList is declared first; the
                // list part uses the list's own toString, which for standard lists such as
                // ArrayList calls ChoiceList.toString on each element.
                return "ChoiceGroupList{" +
                        "choiceNum=" + choiceNum +
                        ", choiceList=" + choiceList +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Includes each Data field, with choiceGroupList and payWayList last; an unset bId
            // prints as bId=0 and an unset zipUrl as zipUrl='null'.
            return "Data{" +
                    "alipayAccount='" + alipayAccount + '\'' +
                    ", alipayUrl='" + alipayUrl + '\'' +
                    ", bId=" + bId +
                    ", cityCode='" + cityCode + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", cost=" + cost +
                    ", examEndDateVal='" + examEndDateVal + '\'' +
                    ", examMin=" + examMin +
                    ", examStartDateVal='" + examStartDateVal + '\'' +
                    ", levelName='" + levelName + '\'' +
                    ", localPersonNum=" + localPersonNum +
                    ", localNowPersonNum=" + localNowPersonNum +
                    ", name='" + name + '\'' +
                    ", otherPersonNum=" + otherPersonNum +
                    ", otherNowPersonNum=" + otherNowPersonNum +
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
                    ", choiceGroupList=" + choiceGroupList +
                    ", payWayList=" + payWayList +
                    '}';
        }
    }


}
