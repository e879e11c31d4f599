/*
 * Carries one exam sign-up record. The outer result holds a single PaperName, a flat bag of exam,
 * payment, delivery, login-window, photo-upload and location fields plus references to
 * InfoResult.Data, ExamModel, NewExam and an ExamLiveDto. Apart from toString, every method is a
 * getter that returns the stored field or a setter that overwrites it, so no field is derived from
 * another and no order of calls is required. Dates and times are kept as Strings, as are fields
 * named like flags, so any parsing or comparison happens in the code that reads them.
 */
package com.aldetia.artplatform.ui.result;

import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.newexam.NewExam;

import java.io.Serializable;

//用户考试信息报名信息
public class UserSignInfo extends BaseResult {
    /**
     * Null until setData runs. Despite its name, PaperName holds the whole sign-up record, not
     * only a name.
     */
    private PaperName data;

    /**
     * Returns the same PaperName instance that setData stored, so edits made through it change
     * this result.
     */
    public PaperName getData() {
        return data;
    }

    public void setData(PaperName data) {
        this.data = data;
    }

    /**
     * Implements Serializable with no serialVersionUID, so the JVM computes one from the class
     * shape. Adding, removing or retyping a field changes it, and older serialized copies then
     * fail to read back with InvalidClassException. Serialization also walks every non-transient
     * field, so InfoData, examModel, newExam and liveInfo must hold Serializable objects or null,
     * or writing throws NotSerializableException.
     */
    public static class PaperName implements Serializable {

        private String ruleWordUrl;
        private String alipayAccount;
        private String alipayUrl;
        private String checkMsg;
        /**
         * cost is a String, not a number, so any arithmetic on it needs parsing by the caller, and
         * a null or blank value has to be handled there.
         */
        private String cost;
        /**
         * Date and time values in this class, such as examStartDateVal and examEndDateVal, are
         * Strings. Nothing here parses them or checks that a start precedes its end.
         */
        private String examEndDateVal;
        private String examStartDateVal;
        /**
         * Status fields such as examStatus, expressStatus, orderStatus, payStatus, progressStatus
         * and scoreStatus are free Strings. No set of values is enforced here, so comparisons
         * belong to the reader.
         */
        private String examStatus;
        private String expireDateVal;
        private String expressStatus;
        /**
         * examMin is an int and reads 0 when never set, the same as an explicit zero.
         */
        private int examMin;
        private String headUrl;
        private int id;
        /**
         * isFace and isRefund are Strings despite the is prefix, so their accessors are getIsFace
         * and getIsRefund rather than boolean-style isFace().
         */
        private String isFace;
        private String isRefund;
        private String levelName;
        private String orderStatus;
        /**
         * paperId and id are separate ints, and nothing here ties them together.
         */
        private int paperId;
        private String paperName;
        private String payStatus;
        private String progressStatus;
        private String roomName;
        private String scoreLevelVal;
        private String scoreStatus;
        private String subjectName;
        private String ticketNum;
        private String paperStyle;
        private String mockExamPaperUrl;//模拟试卷地址
        private String formalExamPaperUrl;//正式考试试卷地址
        private String prepareZipUrl;//考前准备压缩包
        private String paperPost;
        private String candidateExpressNo;
        /**
         * The two youXun values are longs that default to 0 when unset.
         */
        private long youXunPersonId;
        private long youXunExamNum;
        /**
         * Although it reads like a yes/no setting, it is a String, and its accepted values are not
         * checked here.
         */
        private String showMemory;//是否显示上传考生照片
        private String loginStartTimeVal;//开始登录时间
        private String loginEndTimeVal;//结束登录时间
        private String ruleVideoUrl;//考场规则视频地址
        private String firstLoginDateVal;//第一次登录时间
        private String submitDateVal;//提交时间
        /**
         * The only field with an initializer. A new PaperName starts with isUpload true while
         * every other field starts at null or 0, so code relying on the default sees true until
         * setUpload(false) is called.
         */
        private boolean isUpload = true;//是否记录了照片上传
        /**
         * currentSize and totalSize are set independently, and nothing clamps one to the other. If
         * the setters are fed 3 and 2, the record reports 3 uploaded out of 2 expected.
         */
        private int currentSize;//当前照片上传个数
        private int totalSize;//应提前上传多少张照片
        private String idCardNo;//身份证号码
        /**
         * The field name starts with a capital letter. setInfoData can assign it as InfoData =
         * infoData without this because Java names are case-sensitive. Renaming the parameter to
         * InfoData would shadow the field and turn that assignment into a no-op.
         */
        private InfoResult.Data InfoData;
        private String dir;
        /**
         * examModel, newExam and liveInfo are object references stored as given, not copies, so
         * changes made through a getter's result show up in this record.
         */
        private ExamModel examModel;
        private NewExam newExam;
        private MySignUpListResult.Data.ExamLiveDto liveInfo;//直播信息
        private String idName;
        private String cityName;
        private String provinceName;
        /**
         * Stored as given. Nothing in this class computes this value or compares it against the
         * file at formalExamPaperUrl.
         */
        private String formalExamPaperMd5;

        public String getRuleWordUrl() {
            return ruleWordUrl;
        }

        public void setRuleWordUrl(String ruleWordUrl) {
            this.ruleWordUrl = ruleWordUrl;
        }

        public String getFormalExamPaperMd5() {
            return formalExamPaperMd5;
        }

        public void setFormalExamPaperMd5(String formalExamPaperMd5) {
            this.formalExamPaperMd5 = formalExamPaperMd5;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getIdName() {
            return idName;
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public MySignUpListResult.Data.ExamLiveDto getLiveInfo() {
            return liveInfo;
        }

        public void setLiveInfo(MySignUpListResult.Data.ExamLiveDto liveInfo) {
            this.liveInfo = liveInfo;
        }

        public NewExam getNewExam() {
            return newExam;
        }

        public void setNewExam(NewExam newExam) {
            this.newExam = newExam;
        }

        public ExamModel getExamModel() {
            return examModel;
        }

        public void setExamModel(ExamModel examModel) {
            this.examModel = examModel;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }


        /**
         * The accessor pair is named getInfoData/setInfoData, so under JavaBean naming the
         * property is infoData even though the field is InfoData.
         */
        public InfoResult.Data getInfoData() {
            return InfoData;
        }

        public void setInfoData(InfoResult.Data infoData) {
            InfoData = infoData;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public int getCurrentSize() {
            return currentSize;
        }

        public void setCurrentSize(int currentSize) {
            this.currentSize = currentSize;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        /**
         * Follows the JavaBean boolean pattern, so the property is exposed as upload through
         * isUpload/setUpload rather than as isUpload.
         */
        public boolean isUpload() {
            return isUpload;
        }

        public void setUpload(boolean upload) {
            isUpload = upload;
        }

        public String getSubmitDateVal() {
            return submitDateVal;
        }

        public void setSubmitDateVal(String submitDateVal) {
            this.submitDateVal = submitDateVal;
        }

        public String getFirstLoginDateVal() {
            return firstLoginDateVal;
        }

        public void setFirstLoginDateVal(String firstLoginDateVal) {
            this.firstLoginDateVal = firstLoginDateVal;
        }

        public String getRuleVideoUrl() {
            return ruleVideoUrl;
        }

        public void setRuleVideoUrl(String ruleVideoUrl) {
            this.ruleVideoUrl = ruleVideoUrl;
        }

        public String getShowMemory() {
            return showMemory;
        }

        public void setShowMemory(String showMemory) {
            this.showMemory = showMemory;
        }

        public String getLoginStartTimeVal() {
            return loginStartTimeVal;
        }

        public void setLoginStartTimeVal(String loginStartTimeVal) {
            this.loginStartTimeVal = loginStartTimeVal;
        }

        public String getLoginEndTimeVal() {
            return loginEndTimeVal;
        }

        public void setLoginEndTimeVal(String loginEndTimeVal) {
            this.loginEndTimeVal = loginEndTimeVal;
        }

        public long getYouXunPersonId() {
            return youXunPersonId;
        }

        public void setYouXunPersonId(long youXunPersonId) {
            this.youXunPersonId = youXunPersonId;
        }

        public long getYouXunExamNum() {
            return youXunExamNum;
        }

        public void setYouXunExamNum(long youXunExamNum) {
            this.youXunExamNum = youXunExamNum;
        }

        public String getPaperPost() {
            return paperPost;
        }

        public void setPaperPost(String paperPost) {
            this.paperPost = paperPost;
        }

        public String getCandidateExpressNo() {
            return candidateExpressNo;
        }

        public void setCandidateExpressNo(String candidateExpressNo) {
            this.candidateExpressNo = candidateExpressNo;
        }

        public String getPrepareZipUrl() {
            return prepareZipUrl;
        }

        public void setPrepareZipUrl(String prepareZipUrl) {
            this.prepareZipUrl = prepareZipUrl;
        }

        public String getPaperStyle() {
            return paperStyle;
        }

        public void setPaperStyle(String paperStyle) {
            this.paperStyle = paperStyle;
        }

        public String getMockExamPaperUrl() {
            return mockExamPaperUrl;
        }

        public void setMockExamPaperUrl(String mockExamPaperUrl) {
            this.mockExamPaperUrl = mockExamPaperUrl;
        }

        public String getFormalExamPaperUrl() {
            return formalExamPaperUrl;
        }

        public void setFormalExamPaperUrl(String formalExamPaperUrl) {
            this.formalExamPaperUrl = formalExamPaperUrl;
        }

        public int getExamMin() {
            return examMin;
        }

        public void setExamMin(int examMin) {
            this.examMin = examMin;
        }

        public String getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(String examStatus) {
            this.examStatus = examStatus;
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

        public int getPaperId() {
            return paperId;
        }

        public void setPaperId(int paperId) {
            this.paperId = paperId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getScoreStatus() {
            return scoreStatus;
        }

        public void setScoreStatus(String scoreStatus) {
            this.scoreStatus = scoreStatus;
        }

        public String getScoreLevelVal() {
            return scoreLevelVal;
        }

        public void setScoreLevelVal(String scoreLevelVal) {
            this.scoreLevelVal = scoreLevelVal;
        }

        public String getExpireDateVal() {
            return expireDateVal;
        }

        public void setExpireDateVal(String expireDateVal) {
            this.expireDateVal = expireDateVal;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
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

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getCheckMsg() {
            return checkMsg;
        }

        public void setCheckMsg(String checkMsg) {
            this.checkMsg = checkMsg;
        }

        public String getExamEndDateVal() {
            return examEndDateVal;
        }

        public void setExamEndDateVal(String examEndDateVal) {
            this.examEndDateVal = examEndDateVal;
        }

        public String getExamStartDateVal() {
            return examStartDateVal;
        }

        public void setExamStartDateVal(String examStartDateVal) {
            this.examStartDateVal = examStartDateVal;
        }

        /**
         * id and paperId both come back as plain ints. A 0 from either means never set or a real
         * zero, and callers cannot tell which.
         */
        public int getId() {
            return id;
        }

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

        public String getProgressStatus() {
            return progressStatus;
        }

        public void setProgressStatus(String progressStatus) {
            this.progressStatus = progressStatus;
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

        /**
         * Prints every field of PaperName, so a newly added field needs a matching entry here to
         * keep the output complete. String fields are quoted and show 'null' when unset, while
         * numbers and booleans print bare.
         */
        @Override
        public String toString() {
            // Nested objects are rendered by their own toString, or as null, so printing one
            // record can also print a whole InfoResult.Data, ExamModel, NewExam and ExamLiveDto.
            // ruleWordUrl comes last here although it is declared first, so the output order does
            // not follow the field list.
            return "PaperName{" +
                    "alipayAccount='" + alipayAccount + '\'' +
                    ", alipayUrl='" + alipayUrl + '\'' +
                    ", checkMsg='" + checkMsg + '\'' +
                    ", cost='" + cost + '\'' +
                    ", examEndDateVal='" + examEndDateVal + '\'' +
                    ", examStartDateVal='" + examStartDateVal + '\'' +
                    ", examStatus='" + examStatus + '\'' +
                    ", expireDateVal='" + expireDateVal + '\'' +
                    ", expressStatus='" + expressStatus + '\'' +
                    ", examMin=" + examMin +
                    ", headUrl='" + headUrl + '\'' +
                    ", id=" + id +
                    ", isFace='" + isFace + '\'' +
                    ", isRefund='" + isRefund + '\'' +
                    ", levelName='" + levelName + '\'' +
                    ", orderStatus='" + orderStatus + '\'' +
                    ", paperId=" + paperId +
                    ", paperName='" + paperName + '\'' +
                    ", payStatus='" + payStatus + '\'' +
                    ", progressStatus='" + progressStatus + '\'' +
                    ", roomName='" + roomName + '\'' +
                    ", scoreLevelVal='" + scoreLevelVal + '\'' +
                    ", scoreStatus='" + scoreStatus + '\'' +
                    ", subjectName='" + subjectName + '\'' +
                    ", ticketNum='" + ticketNum + '\'' +
                    ", paperStyle='" + paperStyle + '\'' +
                    ", mockExamPaperUrl='" + mockExamPaperUrl + '\'' +
                    ", formalExamPaperUrl='" + formalExamPaperUrl + '\'' +
                    ", prepareZipUrl='" + prepareZipUrl + '\'' +
                    ", paperPost='" + paperPost + '\'' +
                    ", candidateExpressNo='" + candidateExpressNo + '\'' +
                    ", youXunPersonId=" + youXunPersonId +
                    ", youXunExamNum=" + youXunExamNum +
                    ", showMemory='" + showMemory + '\'' +
                    ", loginStartTimeVal='" + loginStartTimeVal + '\'' +
                    ", loginEndTimeVal='" + loginEndTimeVal + '\'' +
                    ", ruleVideoUrl='" + ruleVideoUrl + '\'' +
                    ", firstLoginDateVal='" + firstLoginDateVal + '\'' +
                    ", submitDateVal='" + submitDateVal + '\'' +
                    ", isUpload=" + isUpload +
                    ", currentSize=" + currentSize +
                    ", totalSize=" + totalSize +
                    ", idCardNo='" + idCardNo + '\'' +
                    ", InfoData=" + InfoData +
                    ", dir='" + dir + '\'' +
                    ", examModel=" + examModel +
                    ", newExam=" + newExam +
                    ", liveInfo=" + liveInfo +
                    ", idName='" + idName + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", provinceName='" + provinceName + '\'' +
                    ", formalExamPaperMd5='" + formalExamPaperMd5 + '\'' +
                    ", ruleWordUrl='" + ruleWordUrl + '\'' +
                    '}';
        }
    }
}
