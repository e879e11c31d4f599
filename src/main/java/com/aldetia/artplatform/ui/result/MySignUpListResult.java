/*
 * Reply listing the user's sign-ups, one PaperName each. A PaperName mixes values read from the
 * reply (ids, names, times, statuses, URLs) with values the app attaches later through setters
 * (dir, the exam, step and group models, the head bitmap). One object therefore carries both the
 * server's data and local progress. Data, PaperName and ExamLiveDto are all Serializable, so a
 * whole PaperName can be written out at once.
 */
package com.aldetia.artplatform.ui.result;

import android.graphics.Bitmap;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.StepJsonModel;
import com.aldetia.artplatform.ui.model.StepModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

// PaperName is also the current exam (MyApplication.getMyExam), kept through Gson and Intents
public class MySignUpListResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    /**
     * Data is Serializable too, so a whole list can be written out along with its PaperName
     * entries.
     */
    public static class Data implements Serializable {
        private ArrayList<PaperName> list;

        public ArrayList<PaperName> getList() { return list; }

        public static class PaperName implements Serializable {
            /**
             * id and paperId are separate ints with their own setters; neither is derived from the
             * other.
             */
            private int id;
            private int paperId;
            private int examMin;
            private int memoryNum;
            /**
             * A long, unlike the other counters here, which are ints.
             */
            private long youXunExamNum;
            private String paperName;
            private String subjectName;
            private String levelName;
            private String provinceName;
            private String cityName;
            /**
             * Kept as text. EntryFormModel holds cost as a float, so moving it there needs
             * Float.parseFloat, which throws NumberFormatException on a non-numeric value.
             */
            private String cost;
            /**
             * The date and time values stay strings exactly as received. Nothing here parses them,
             * so any comparison needs parsing with their format first.
             */
            private String examStartDateVal;
            private String examEndDateVal;
            private String loginStartTimeVal;
            private String loginEndTimeVal;
            private String firstLoginDateVal;
            private String submitDateVal;
            private String expireDateVal;
            /**
             * Status fields are strings, so compare them with equals, never ==, which compares
             * references.
             */
            private String examStatus;
            private String orderStatus;
            private String progressStatus;
            private String payStatus;
            private String scoreStatus;
            private String expressStatus;
            /**
             * isFace and isRefund are strings, not booleans, so test their text rather than
             * treating them as flags.
             */
            private String isFace;
            private String isRefund;
            private String checkMsg;
            private String alipayUrl;
            private String alipayAccount;
            private String paperPost;
            private String candidateExpressNo;
            private String headUrl;
            private String ticketNum;
            private String idCardNo;
            private String idName;
            /**
             * showMemory is a string kept beside the int memoryNum; the two are read separately.
             */
            private String showMemory;
            private String ruleWordUrl;
            /**
             * stepJson is the raw text, while stepJsonModel, stepModel and stepMapModel below are
             * set separately. Setting one does not update the others, so they can differ.
             */
            private String stepJson;
            private String openDeviceCheck;
            private String faceType;
            /**
             * The only reply values with setters besides id, paperId and examMin. URL and MD5 are
             * set one at a time, so change them together to keep them matching.
             */
            private String formalExamPaperUrl;
            private String formalExamPaperMd5;
            /**
             * Stays null unless the reply includes it, so check it before reading its fields.
             */
            private ExamLiveDto liveInfo;
            /**
             * False until setInfoButtonCanClick is called.
             */
            private boolean infoButtonCanClick;
            /**
             * Bitmap is not Serializable, so the field is transient. Java serialization, and Gson
             * by default, skip it, so it is null after any such round trip until set again.
             */
            private transient Bitmap headBitmap;
            private String dir;
            /**
             * These values are written with the PaperName, so each must be serializable, including
             * every value in stepMapModel; otherwise writing the object fails.
             */
            private ExamModel examModel;
            private NewExam newExam;
            private StepJsonModel stepJsonModel;
            private StepModel stepModel;
            private Map<String, Object> stepMapModel;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getPaperId() { return paperId; }
            public void setPaperId(int paperId) { this.paperId = paperId; }
            public int getExamMin() { return examMin; }
            public void setExamMin(int examMin) { this.examMin = examMin; }
            public int getMemoryNum() { return memoryNum; }
            public long getYouXunExamNum() { return youXunExamNum; }
            public String getPaperName() { return paperName; }
            public String getSubjectName() { return subjectName; }
            public String getLevelName() { return levelName; }
            public String getProvinceName() { return provinceName; }
            public String getCityName() { return cityName; }
            public String getCost() { return cost; }
            public String getExamStartDateVal() { return examStartDateVal; }
            public String getExamEndDateVal() { return examEndDateVal; }
            public String getLoginStartTimeVal() { return loginStartTimeVal; }
            public String getLoginEndTimeVal() { return loginEndTimeVal; }
            public String getFirstLoginDateVal() { return firstLoginDateVal; }
            public String getSubmitDateVal() { return submitDateVal; }
            public String getExpireDateVal() { return expireDateVal; }
            public String getExamStatus() { return examStatus; }
            public String getOrderStatus() { return orderStatus; }
            public String getProgressStatus() { return progressStatus; }
            public String getPayStatus() { return payStatus; }
            public String getScoreStatus() { return scoreStatus; }
            public String getExpressStatus() { return expressStatus; }
            public String getIsFace() { return isFace; }
            public String getIsRefund() { return isRefund; }
            public String getCheckMsg() { return checkMsg; }
            public String getAlipayUrl() { return alipayUrl; }
            public String getAlipayAccount() { return alipayAccount; }
            public String getPaperPost() { return paperPost; }
            public String getCandidateExpressNo() { return candidateExpressNo; }
            public String getHeadUrl() { return headUrl; }
            public String getTicketNum() { return ticketNum; }
            public String getIdCardNo() { return idCardNo; }
            public String getIdName() { return idName; }
            public String getShowMemory() { return showMemory; }
            public String getRuleWordUrl() { return ruleWordUrl; }
            public String getStepJson() { return stepJson; }
            public String getOpenDeviceCheck() { return openDeviceCheck; }
            public String getFaceType() { return faceType; }
            public String getFormalExamPaperUrl() { return formalExamPaperUrl; }
            public void setFormalExamPaperUrl(String formalExamPaperUrl) { this.formalExamPaperUrl = formalExamPaperUrl; }
            public String getFormalExamPaperMd5() { return formalExamPaperMd5; }
            public void setFormalExamPaperMd5(String formalExamPaperMd5) { this.formalExamPaperMd5 = formalExamPaperMd5; }
            public ExamLiveDto getLiveInfo() { return liveInfo; }
            public boolean isInfoButtonCanClick() { return infoButtonCanClick; }
            public void setInfoButtonCanClick(boolean infoButtonCanClick) { this.infoButtonCanClick = infoButtonCanClick; }
            public Bitmap getHeadBitmap() { return headBitmap; }
            public void setHeadBitmap(Bitmap headBitmap) { this.headBitmap = headBitmap; }
            public String getDir() { return dir; }
            public void setDir(String dir) { this.dir = dir; }
            public ExamModel getExamModel() { return examModel; }
            public void setExamModel(ExamModel examModel) { this.examModel = examModel; }
            /**
             * Returns the stored group, not a copy, so calling setAnswerCount or setCurrent on it
             * changes this PaperName's state.
             */
            public NewExam getNewExam() { return newExam; }
            public void setNewExam(NewExam newExam) { this.newExam = newExam; }
            public StepJsonModel getStepJsonModel() { return stepJsonModel; }
            public void setStepJsonModel(StepJsonModel stepJsonModel) { this.stepJsonModel = stepJsonModel; }
            public StepModel getStepModel() { return stepModel; }
            public void setStepModel(StepModel stepModel) { this.stepModel = stepModel; }
            public Map<String, Object> getStepMapModel() { return stepMapModel; }
            public void setStepMapModel(Map<String, Object> stepMapModel) { this.stepMapModel = stepMapModel; }
        }

        /**
         * Live session details. Every field is a read-only string, videoHeight and videoWith
         * included, so parse them before doing arithmetic.
         */
        public static class ExamLiveDto implements Serializable {
            private String videoHeight;
            private String videoWith;
            private String examId;
            private String personId;
            private String startTime;
            private String endTime;
            private String token;
            private String qrCode;
            private String channelName;
            private String clientType;

            public String getVideoHeight() { return videoHeight; }
            public String getVideoWith() { return videoWith; }
            public String getExamId() { return examId; }
            public String getPersonId() { return personId; }
            public String getStartTime() { return startTime; }
            public String getEndTime() { return endTime; }
            public String getToken() { return token; }
            public String getQrCode() { return qrCode; }
            public String getChannelName() { return channelName; }
            public String getClientType() { return clientType; }
        }
    }
}
