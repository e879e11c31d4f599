/*
 * Holds one sign-up record as a plain value object. SignInfoResult wraps a single Data, which
 * carries identity, exam schedule, payment, delivery and express fields, plus a nested
 * OrderRefundsDto and a list of PrepareList entries. Apart from toString and empty constructors,
 * each member is a field with a getter and setter that store and return values unchanged, with no
 * checks, so any value, including null, is accepted in any call order. The types share state only
 * through references: Data keeps the refund object and lists it is handed, and each PrepareList is
 * tied to an enclosing Data. The toString methods nest, so printing the outer object also prints
 * each level below it.
 */
package com.aldetia.artplatform.ui.result;

import java.io.Serializable;
import java.util.List;

/**
 * Adds one Data payload on top of whatever BaseResult provides; data stays null until setData
 * runs, so code reading getData must allow for null.
 */
public class SignInfoResult extends BaseResult implements Serializable{
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Keeps the given Data object itself, so changes made later through the caller's reference are
     * visible through getData too; passing null clears the payload.
     */
    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Reports only data and none of BaseResult's state. The text opens with the class name, a
        // brace and ", data=", so an unset payload prints as SignInfoResult{, data=null}, and a
        // set one embeds the full Data.toString output.
        return "SignInfoResult{" +
                ", data=" + data +
                '}';
    }

    /**
     * Declared static, so a Data can be built on its own and attached later with setData. Fields
     * that are never set keep Java defaults: 0 for the int fields, 0.0 for the float fields, and
     * null for every String, object and list field.
     */
    public static class Data implements Serializable {
        /**
         * alipayAccount and userAlipayAccount are separate fields with separate accessors; setting
         * one never changes the other, and nothing here checks that they agree.
         */
        private String alipayAccount;

        private String alipayUrl;

        private String certificate;

        private String cityName;

        /**
         * confirmCost and cost are floats, which keep about seven significant decimal digits in
         * binary form; 0.1f, for example, is held as roughly 0.100000001, so equality tests
         * against decimal literals need care.
         */
        private float confirmCost;

        private float cost;
        private String deliveryAddress;
        /**
         * Date-like values such as deliveryDateVal, examStartDateVal and examEndDateVal are kept
         * as plain text. Nothing here parses or orders them, so whatever format the sender uses
         * passes through unchanged, and an end value earlier than a start value is accepted.
         */
        private String deliveryDateVal;
        private String deliveryName;
        private String deliveryPhone;
        private String examEndDateVal;
        /**
         * A whole-number int; an unset value reads as 0, and a negative value would be stored as
         * given.
         */
        private int examMin;
        private String examStartDateVal;
        /**
         * Status fields such as examStatus, expressStatus, orderStatus, payStatus and scoreStatus
         * are free Strings rather than enums, so any text or null is accepted and callers must
         * compare them by string content, for example with equals rather than ==.
         */
        private String examStatus;

        private String expressCompany;
        private String expressNo;
        private String expressStatus;
        private String headUrl;

        /**
         * id and paperId are primitive ints, so an absent value reads as 0 and cannot be told
         * apart from a real 0 through getId or getPaperId.
         */
        private int id;

        /**
         * Identity details are stored exactly as supplied; no length, format or consistency check
         * is made between idCardNo, idBirthDay, idName, idNamePinyin and idSex.
         */
        private String idBirthDay;

        private String idCardNo;
        private String idName;
        private String idNamePinyin;
        private String idSex;
        /**
         * isFace and isRefund are Strings, not booleans, so besides any expected values they may
         * be null or hold other text, and tests on them must compare string values.
         */
        private String isFace;
        private String isRefund;
        private String levelName;
        private String orderStatus;
        private int paperId;
        private String paperName;
        private String payStatus;
        private String provinceName;
        private String roomName;
        private String ruleVideoUrl;
        private String ruleWordUrl;
        private String scoreStatus;
        private String signOrgName;
        private String subjectName;
        private String temporaryResidence;
        private String ticketNum;
        private String tutorName;
        private String userAlipayAccount;
        /**
         * Nested refund details; stays null when the record carries none, and Data.toString then
         * prints orderRefundsDto=null.
         */
        private OrderRefundsDto orderRefundsDto;
        /**
         * Typed to the inner PrepareList class, so each element holds an implicit link to the Data
         * instance it was created from.
         */
        private List<PrepareList> appPrepareList;
        /**
         * A raw List with no element type, so the compiler checks nothing about what goes in, and
         * getPayWayList hands elements back as Object that callers must cast.
         */
        private List payWayList;

        public List getPayWayList() {
            return payWayList;
        }

        /**
         * Keeps the list reference as given, so the caller and this Data share one list; adding to
         * it afterwards changes what getPayWayList returns.
         */
        public void setPayWayList(List payWayList) {
            this.payWayList = payWayList;
        }

        public OrderRefundsDto getOrderRefundsDto() {
            return orderRefundsDto;
        }

        /**
         * Shares the passed OrderRefundsDto rather than copying it; later setter calls on that
         * object show up through getOrderRefundsDto.
         */
        public void setOrderRefundsDto(OrderRefundsDto orderRefundsDto) {
            this.orderRefundsDto = orderRefundsDto;
        }

        public List<PrepareList> getAppPrepareList() {
            return appPrepareList;
        }

        /**
         * Same sharing rule as setPayWayList: the list itself is stored, and passing null leaves
         * the field null.
         */
        public void setAppPrepareList(List<PrepareList> appPrepareList) {
            this.appPrepareList = appPrepareList;
        }

        public float getConfirmCost() {
            return confirmCost;
        }

        /**
         * Accepts any float, including negative values, NaN and infinity, since no range check is
         * made.
         */
        public void setConfirmCost(float confirmCost) {
            this.confirmCost = confirmCost;
        }

        public String getDeliveryDateVal() {
            return deliveryDateVal;
        }

        public void setDeliveryDateVal(String deliveryDateVal) {
            this.deliveryDateVal = deliveryDateVal;
        }

        public String getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(String examStatus) {
            this.examStatus = examStatus;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public String getExpressStatus() {
            return expressStatus;
        }

        public void setExpressStatus(String expressStatus) {
            this.expressStatus = expressStatus;
        }

        public String getIsRefund() {
            return isRefund;
        }

        public void setIsRefund(String isRefund) {
            this.isRefund = isRefund;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getScoreStatus() {
            return scoreStatus;
        }

        public void setScoreStatus(String scoreStatus) {
            this.scoreStatus = scoreStatus;
        }

        public String getUserAlipayAccount() {
            return userAlipayAccount;
        }

        public void setUserAlipayAccount(String userAlipayAccount) {
            this.userAlipayAccount = userAlipayAccount;
        }

        public String getCertificate() {
            return certificate;
        }

        public void setCertificate(String certificate) {
            this.certificate = certificate;
        }

        public String getSignOrgName() {
            return signOrgName;
        }

        public void setSignOrgName(String signOrgName) {
            this.signOrgName = signOrgName;
        }

        public String getTemporaryResidence() {
            return temporaryResidence;
        }

        public void setTemporaryResidence(String temporaryResidence) {
            this.temporaryResidence = temporaryResidence;
        }

        public String getTutorName() {
            return tutorName;
        }

        public void setTutorName(String tutorName) {
            this.tutorName = tutorName;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public void setDeliveryAddress(String deliveryAddress) {
            this.deliveryAddress = deliveryAddress;
        }

        public String getDeliveryName() {
            return deliveryName;
        }

        public void setDeliveryName(String deliveryName) {
            this.deliveryName = deliveryName;
        }

        public String getDeliveryPhone() {
            return deliveryPhone;
        }

        public void setDeliveryPhone(String deliveryPhone) {
            this.deliveryPhone = deliveryPhone;
        }

        public String getIdBirthDay() {
            return idBirthDay;
        }

        public void setIdBirthDay(String idBirthDay) {
            this.idBirthDay = idBirthDay;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public String getIdName() {
            return idName;
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public String getIdNamePinyin() {
            return idNamePinyin;
        }

        public void setIdNamePinyin(String idNamePinyin) {
            this.idNamePinyin = idNamePinyin;
        }

        public String getIdSex() {
            return idSex;
        }

        public void setIdSex(String idSex) {
            this.idSex = idSex;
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

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public float getCost() {
            return cost;
        }

        /**
         * Stored as passed; setting 12.5f makes getCost return 12.5f and Data.toString print
         * cost=12.5.
         */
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

        /**
         * Takes any int; zero and negative values are stored as is.
         */
        public void setExamMin(int examMin) {
            this.examMin = examMin;
        }

        public String getExamStartDateVal() {
            return examStartDateVal;
        }

        public void setExamStartDateVal(String examStartDateVal) {
            this.examStartDateVal = examStartDateVal;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public int getId() {
            return id;
        }

        /**
         * Any int is stored; 0 here looks the same as never having called setId.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getIsFace() {
            return isFace;
        }

        public void setIsFace(String isFace) {
            this.isFace = isFace;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getPaperId() {
            return paperId;
        }

        public void setPaperId(int paperId) {
            this.paperId = paperId;
        }

        public String getPaperName() {
            return paperName;
        }

        public void setPaperName(String paperName) {
            this.paperName = paperName;
        }

        public String getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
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

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getTicketNum() {
            return ticketNum;
        }

        public void setTicketNum(String ticketNum) {
            this.ticketNum = ticketNum;
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes, and a null one prints as 'null' inside them,
            // for example cityName='null', while numbers print bare, for example examMin=0 when
            // unset. The three reference fields come last and use their own toString, so a set
            // orderRefundsDto expands into its full OrderRefundsDto text.
            return "Data{" +
                    "alipayAccount='" + alipayAccount + '\'' +
                    ", alipayUrl='" + alipayUrl + '\'' +
                    ", certificate='" + certificate + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", confirmCost=" + confirmCost +
                    ", cost=" + cost +
                    ", deliveryAddress='" + deliveryAddress + '\'' +
                    ", deliveryDateVal='" + deliveryDateVal + '\'' +
                    ", deliveryName='" + deliveryName + '\'' +
                    ", deliveryPhone='" + deliveryPhone + '\'' +
                    ", examEndDateVal='" + examEndDateVal + '\'' +
                    ", examMin=" + examMin +
                    ", examStartDateVal='" + examStartDateVal + '\'' +
                    ", examStatus='" + examStatus + '\'' +
                    ", expressCompany='" + expressCompany + '\'' +
                    ", expressNo='" + expressNo + '\'' +
                    ", expressStatus='" + expressStatus + '\'' +
                    ", headUrl='" + headUrl + '\'' +
                    ", id=" + id +
                    ", idBirthDay='" + idBirthDay + '\'' +
                    ", idCardNo='" + idCardNo + '\'' +
                    ", idName='" + idName + '\'' +
                    ", idNamePinyin='" + idNamePinyin + '\'' +
                    ", idSex='" + idSex + '\'' +
                    ", isFace='" + isFace + '\'' +
                    ", isRefund='" + isRefund + '\'' +
                    ", levelName='" + levelName + '\'' +
                    ", orderStatus='" + orderStatus + '\'' +
                    ", paperId=" + paperId +
                    ", paperName='" + paperName + '\'' +
                    ", payStatus='" + payStatus + '\'' +
                    ", provinceName='" + provinceName + '\'' +
                    ", roomName='" + roomName + '\'' +
                    ", ruleVideoUrl='" + ruleVideoUrl + '\'' +
                    ", ruleWordUrl='" + ruleWordUrl + '\'' +
                    ", scoreStatus='" + scoreStatus + '\'' +
                    ", signOrgName='" + signOrgName + '\'' +
                    ", subjectName='" + subjectName + '\'' +
                    ", temporaryResidence='" + temporaryResidence + '\'' +
                    ", ticketNum='" + ticketNum + '\'' +
                    ", tutorName='" + tutorName + '\'' +
                    ", userAlipayAccount='" + userAlipayAccount + '\'' +
                    ", orderRefundsDto=" + orderRefundsDto +
                    ", appPrepareList=" + appPrepareList +
                    ", payWayList=" + payWayList +
                    '}';
        }

        /**
         * Non-static inner class, so each PrepareList carries a hidden reference to its enclosing
         * Data; serializing a PrepareList therefore also writes out that Data.
         */
        public class PrepareList implements Serializable {
            /**
             * An int defaulting to 0 until set.
             */
            private int paperQuestionId;
            private String questionName;
            /**
             * An explicit no-argument constructor that sets nothing; as an inner class it still
             * needs an enclosing Data, so code outside Data creates one with the form data.new
             * PrepareList().
             */
            public PrepareList(){

            }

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
                // Prints the id bare and the name in quotes; with only the id set to 3 the result
                // is PrepareList{paperQuestionId=3, questionName='null'}.
                return "PrepareList{" +
                        "paperQuestionId=" + paperQuestionId +
                        ", questionName='" + questionName + '\'' +
                        '}';
            }
        }


        /**
         * A static nested class, so it can be created without a Data instance. Like its
         * siblings, it declares Serializable.
         */
        public static class OrderRefundsDto implements Serializable{
            /**
             * Dates for the refund record are plain text, passed through without parsing.
             */
            private String createDateVal;
            private String refundDateVal;
            private String refundOtherReason;
            private String refundReasonVal;
            private String refundRemark;
            /**
             * refundStatus and refundTo are free Strings; any text or null is accepted.
             */
            private String refundStatus;
            private String refundTo;
            /**
             * A float amount, with the same binary rounding as the other cost fields, so 0.1f is
             * held as about 0.100000001.
             */
            private float refundTotalCost;
            private String refundTradeNo;
            /**
             * Sets nothing, leaving every String null and refundTotalCost at 0.0.
             */
            public OrderRefundsDto(){

            }

            public String getCreateDateVal() {
                return createDateVal;
            }

            public void setCreateDateVal(String createDateVal) {
                this.createDateVal = createDateVal;
            }

            public String getRefundDateVal() {
                return refundDateVal;
            }

            public void setRefundDateVal(String refundDateVal) {
                this.refundDateVal = refundDateVal;
            }

            public String getRefundOtherReason() {
                return refundOtherReason;
            }

            public void setRefundOtherReason(String refundOtherReason) {
                this.refundOtherReason = refundOtherReason;
            }

            public String getRefundReasonVal() {
                return refundReasonVal;
            }

            public void setRefundReasonVal(String refundReasonVal) {
                this.refundReasonVal = refundReasonVal;
            }

            public String getRefundRemark() {
                return refundRemark;
            }

            public void setRefundRemark(String refundRemark) {
                this.refundRemark = refundRemark;
            }

            public String getRefundStatus() {
                return refundStatus;
            }

            public void setRefundStatus(String refundStatus) {
                this.refundStatus = refundStatus;
            }

            public String getRefundTo() {
                return refundTo;
            }

            public void setRefundTo(String refundTo) {
                this.refundTo = refundTo;
            }

            public float getRefundTotalCost() {
                return refundTotalCost;
            }

            public void setRefundTotalCost(float refundTotalCost) {
                this.refundTotalCost = refundTotalCost;
            }

            public String getRefundTradeNo() {
                return refundTradeNo;
            }

            public void setRefundTradeNo(String refundTradeNo) {
                this.refundTradeNo = refundTradeNo;
            }

            @Override
            public String toString() {
                // Lists all nine fields in declaration order; refundTotalCost prints through float
                // formatting, so 20f appears as refundTotalCost=20.0.
                return "OrderRefundsDto{" +
                        "createDateVal='" + createDateVal + '\'' +
                        ", refundDateVal='" + refundDateVal + '\'' +
                        ", refundOtherReason='" + refundOtherReason + '\'' +
                        ", refundReasonVal='" + refundReasonVal + '\'' +
                        ", refundRemark='" + refundRemark + '\'' +
                        ", refundStatus='" + refundStatus + '\'' +
                        ", refundTo='" + refundTo + '\'' +
                        ", refundTotalCost=" + refundTotalCost +
                        ", refundTradeNo='" + refundTradeNo + '\'' +
                        '}';
            }
        }
    }


}
