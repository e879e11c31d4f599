/*
 * Record of one practice paper. The constructor sets all thirteen fields and nothing changes them
 * afterwards. TestReportAdapter reads the name, end time, review status and scores from it to
 * build a list row.
 */
package com.aldetia.artplatform.ui.usercenter;

import com.aldetia.artplatform.ui.result.UserPaperInfoResult;
import java.util.ArrayList;

// A practice paper taken, as listed by userPaperList
public class TestReport {
    private int connectId;
    private String examEndDateVal;
    private String examStartDateVal;
    private String examStatus;
    private int id;
    /**
     * The list reference that was passed in is stored as is, so changes the caller makes to that
     * list show here too.
     */
    private ArrayList<UserPaperInfoResult.Data.UserPaperQuestion> detailsList;
    private int paperId;
    private String paperName;
    private String paperType;
    private String reviewStatus;
    private String scoreLevelVal;
    /**
     * Scores are longs, and the adapter prints them as userScore/totalScore, so 45 and 100 give
     * 45/100.
     */
    private long totalScore;
    private long userScore;

    /**
     * Thirteen positional parameters, several of the same type, so swapping two Strings or ints
     * still compiles; match the order with care.
     */
    public TestReport(int connectId, String examEndDateVal, String examStartDateVal, String examStatus, int id, ArrayList<UserPaperInfoResult.Data.UserPaperQuestion> detailsList, int paperId, String paperName, String paperType, String reviewStatus, String scoreLevelVal, long totalScore, long userScore) {
        this.connectId = connectId;
        this.examEndDateVal = examEndDateVal;
        this.examStartDateVal = examStartDateVal;
        this.examStatus = examStatus;
        this.id = id;
        this.detailsList = detailsList;
        this.paperId = paperId;
        this.paperName = paperName;
        this.paperType = paperType;
        this.reviewStatus = reviewStatus;
        this.scoreLevelVal = scoreLevelVal;
        this.totalScore = totalScore;
        this.userScore = userScore;
    }

    public int getId() { return id; }
    public int getPaperId() { return paperId; }
    public String getReviewStatus() { return reviewStatus; }
    public String getPaperName() { return paperName; }
    public String getExamEndDateVal() { return examEndDateVal; }
    public long getTotalScore() { return totalScore; }
    public long getUserScore() { return userScore; }
}
