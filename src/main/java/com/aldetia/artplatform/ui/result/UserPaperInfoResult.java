/*
 * Holds a user's exam paper result as plain data. The outer result wraps one Data object, which
 * carries paper-level fields and a list of UserPaperQuestion entries, one per question. No method
 * here computes, validates or converts anything: every getter returns the stored field and every
 * setter overwrites it, so whatever fills the object decides what the values mean. Beyond access,
 * the only behaviour is the pair of toString methods, which nest, so printing a Data also prints
 * each question in its list.
 */
package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

/**
 * description: 用户试卷详情
 */
public class UserPaperInfoResult extends BaseResult {

    /**
     * Stays null until setData is called, so callers of getData must handle a result that carries
     * no paper.
     */
    private Data data;

    /**
     * A static nested class, so a Data can be created without an enclosing result instance and
     * attached later through setData.
     */
    public static class Data {

        /**
         * Unset int fields such as this one read as 0, and callers cannot tell that apart from a
         * real value of 0.
         */
        private int connectId;

        //考试结束时间
        private String examEndDateVal;
        //考试开始时间
        private String examStartDateVal;
        //考试状态
        private String examStatus;
        /**
         * Kept separate from paperId: both are plain ints and no code here links one to the other.
         */
        private int id;
        //试卷详情列表
        private ArrayList<UserPaperQuestion> detailsList;
        //试卷id
        private int paperId;
        //试卷名称
        private String paperName;
        //试卷类型
        private String paperType;
        //复查状态
        private String reviewStatus;
        //成绩等级
        private String scoreLevelVal;
        //总分
        private long totalScore;
        //考试分数
        private long userScore;

        public int getConnectId() {
            return connectId;
        }

        public void setConnectId(int connectId) {
            this.connectId = connectId;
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

        public String getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(String examStatus) {
            this.examStatus = examStatus;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getPaperType() {
            return paperType;
        }

        public void setPaperType(String paperType) {
            this.paperType = paperType;
        }

        public String getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(String reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public String getScoreLevelVal() {
            return scoreLevelVal;
        }

        public void setScoreLevelVal(String scoreLevelVal) {
            this.scoreLevelVal = scoreLevelVal;
        }

        /**
         * totalScore and userScore are longs set independently. Nothing here checks that userScore
         * stays within 0..totalScore, and the per-question userScore values are not summed into
         * either field.
         */
        public long getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(long totalScore) {
            this.totalScore = totalScore;
        }

        public long getUserScore() {
            return userScore;
        }

        public void setUserScore(long userScore) {
            this.userScore = userScore;
        }

        /**
         * Returns the stored list itself, not a copy, so adding to or removing from it changes
         * this Data. It is null until setDetailsList is called.
         */
        public ArrayList<UserPaperQuestion> getDetailsList() {
            return detailsList;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up here.
         */
        public void setDetailsList(ArrayList<UserPaperQuestion> detailsList) {
            this.detailsList = detailsList;
        }

        /**
         * Builds a debug string by concatenation. Null strings print as the text null inside the
         * quotes; for example, an unset paper name appears as paperName='null'.
         */
        @Override
        public String toString() {
            // The label reads UserPaper rather than Data. detailsList is rendered through
            // ArrayList.toString, which calls UserPaperQuestion.toString on each element. A list
            // of two questions prints as [UserPaperQuestion{...}, UserPaperQuestion{...}], and a
            // null list prints null.
            return "UserPaper{" +
                    "connectId=" + connectId +
                    ", examEndDateVal='" + examEndDateVal + '\'' +
                    ", examStartDateVal='" + examStartDateVal + '\'' +
                    ", examStatus='" + examStatus + '\'' +
                    ", id=" + id +
                    ", detailsList=" + detailsList +
                    ", paperId=" + paperId +
                    ", paperName='" + paperName + '\'' +
                    ", paperType='" + paperType + '\'' +
                    ", reviewStatus='" + reviewStatus + '\'' +
                    ", scoreLevelVal='" + scoreLevelVal + '\'' +
                    ", totalScore=" + totalScore +
                    ", userScore=" + userScore +
                    '}';
        }

        /**
         * One question's answer record, with several answer fields side by side, each a String.
         * Nothing in this class enforces which of them is filled for a given question.
         */
        public static class UserPaperQuestion {

            /**
             * Questions are told apart only by these int ids and the version number; nothing in
             * this class looks them up or checks that they match.
             */
            private int id;
            //试卷问题id
            private int paperQuestionId;
            //题目id
            private int questionId;
            //题目version
            private int questionVer;
            //节奏、拍节回答
            private String rhythmBeatVal;
            //练声、音准回答的录音
            private String rhythmSingAudioUrl;
            //选择题回答
            private String selectIds;
            //演唱回答的录音
            private String singAudioUrl;
            //看图说话、看视频文字 的录音
            private String textVideoUrl;
            //当前问题得分
            private long userScore;
            //看图写话图片地址
            private String writeImgUrl;
            //填空回答
            private String fillBlankVal;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getPaperQuestionId() {
                return paperQuestionId;
            }

            public void setPaperQuestionId(int paperQuestionId) {
                this.paperQuestionId = paperQuestionId;
            }

            public int getQuestionId() {
                return questionId;
            }

            public void setQuestionId(int questionId) {
                this.questionId = questionId;
            }

            public int getQuestionVer() {
                return questionVer;
            }

            public void setQuestionVer(int questionVer) {
                this.questionVer = questionVer;
            }

            public String getSelectIds() {
                return selectIds;
            }

            public void setSelectIds(String selectIds) {
                this.selectIds = selectIds;
            }

            public String getSingAudioUrl() {
                return singAudioUrl;
            }

            public void setSingAudioUrl(String singAudioUrl) {
                this.singAudioUrl = singAudioUrl;
            }

            public String getTextVideoUrl() {
                return textVideoUrl;
            }

            public void setTextVideoUrl(String textVideoUrl) {
                this.textVideoUrl = textVideoUrl;
            }

            /**
             * A per-question score, a long like the paper totals, held separately from
             * Data.userScore and never combined with it here.
             */
            public long getUserScore() {
                return userScore;
            }

            public void setUserScore(long userScore) {
                this.userScore = userScore;
            }

            public String getWriteImgUrl() {
                return writeImgUrl;
            }

            public void setWriteImgUrl(String writeImgUrl) {
                this.writeImgUrl = writeImgUrl;
            }

            public String getRhythmBeatVal() {
                return rhythmBeatVal;
            }

            public void setRhythmBeatVal(String rhythmBeatVal) {
                this.rhythmBeatVal = rhythmBeatVal;
            }

            public String getRhythmSingAudioUrl() {
                return rhythmSingAudioUrl;
            }

            public void setRhythmSingAudioUrl(String rhythmSingAudioUrl) {
                this.rhythmSingAudioUrl = rhythmSingAudioUrl;
            }

            public String getFillBlankVal() {
                return fillBlankVal;
            }

            public void setFillBlankVal(String fillBlankVal) {
                this.fillBlankVal = fillBlankVal;
            }

            /**
             * Prints fields in declaration order, so rhythmBeatVal and rhythmSingAudioUrl appear
             * before selectIds even though their accessors sit near the end of the class.
             */
            @Override
            public String toString() {
                return "UserPaperQuestion{" +
                        "id=" + id +
                        ", paperQuestionId=" + paperQuestionId +
                        ", questionId=" + questionId +
                        ", questionVer=" + questionVer +
                        ", rhythmBeatVal='" + rhythmBeatVal + '\'' +
                        ", rhythmSingAudioUrl='" + rhythmSingAudioUrl + '\'' +
                        ", selectIds='" + selectIds + '\'' +
                        ", singAudioUrl='" + singAudioUrl + '\'' +
                        ", textVideoUrl='" + textVideoUrl + '\'' +
                        ", userScore=" + userScore +
                        ", writeImgUrl='" + writeImgUrl + '\'' +
                        ", fillBlankVal='" + fillBlankVal + '\'' +
                        '}';
            }
        }
    }

    /**
     * Returns the same Data instance that was set, so edits made through it change this result.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
