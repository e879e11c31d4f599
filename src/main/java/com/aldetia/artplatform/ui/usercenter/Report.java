/*
 * Read-only summary of one exam sign-up for the report list: paper, major and level, plus score,
 * delivery, refund and progress states, all as strings. Because it is Serializable, a whole
 * instance can be put in an Intent or Bundle, which requires every field to stay serializable, as
 * strings are.
 */
package com.aldetia.artplatform.ui.usercenter;

import java.io.Serializable;

// A sign-up in the report list (extra "report")
public class Report implements Serializable {
    private String id;
    private String paperName;
    private String major;
    private String level;
    private String scoreStatus;
    private String scoreLevelVal;
    private String expressStatus;
    private String isRefund;
    private String progressStatus;
    private String paperPost;
    private String candidateExpressNo;

    public String getId() { return id; }
    public String getPaperName() { return paperName; }
    public String getMajor() { return major; }
    public String getLevel() { return level; }
    public String getScoreStatus() { return scoreStatus; }
    public String getScoreLevelVal() { return scoreLevelVal; }
    public String getExpressStatus() { return expressStatus; }
    public String getIsRefund() { return isRefund; }
    public String getProgressStatus() { return progressStatus; }
    public String getPaperPost() { return paperPost; }
    public String getCandidateExpressNo() { return candidateExpressNo; }
}
