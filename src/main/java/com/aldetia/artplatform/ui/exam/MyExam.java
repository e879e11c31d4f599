/*
 * Holds one exam entry as plain values: names, times, status, paper ids and URLs, ticket and
 * delivery numbers and the youXun ids. Every value is set in the constructor and read back through
 * a matching getter, and the class has no setters.
 */
package com.aldetia.artplatform.ui.exam;

/**
 * Plain value holder with no behavior beyond reading its fields.
 */
public class MyExam {
    private String id;
    private String name;
    private String major;
    private String time;
    private String level;
    private String status;
    private int duration;
    private String paperStyle;
    private String mockExamPaperUrl;
    private String formalExamPaperUrl;
    private String prepareZipUrl;
    /**
     * paperId and examMin are ints, while id is kept as a String.
     */
    private int paperId;
    private int examMin;
    private String ticketNum;
    private String paperPost;
    private String candidateExpressNo;
	/**
	 * youXunPersonId and youXunExamNum are longs and are read through their own getters.
	 */
	private long youXunPersonId;
    private long youXunExamNum;
                
    /**
     * Arguments are stored in the same order as they are listed, with no checks, so null or empty
     * values are kept as given.
     */
    public MyExam(String id, String name, String major, String time, String level, String status, int duration, String paperStyle, String mockExamPaperUrl, String formalExamPaperUrl, String prepareZipUrl, int paperId, int examMin, String ticketNum, String paperPost, String candidateExpressNo, long youXunPersonId, long youXunExamNum) {
        this.id = id;
        this.name = name;
        this.major = major;
        this.time = time;
        this.level = level;
        this.status = status;
        this.duration = duration;
        this.paperStyle = paperStyle;
        this.mockExamPaperUrl = mockExamPaperUrl;
        this.formalExamPaperUrl = formalExamPaperUrl;
        this.prepareZipUrl = prepareZipUrl;
        this.paperId = paperId;
        this.examMin = examMin;
        this.ticketNum = ticketNum;
        this.paperPost = paperPost;
        this.candidateExpressNo = candidateExpressNo;
        this.youXunPersonId = youXunPersonId;
        this.youXunExamNum = youXunExamNum;
    }

    public long getYouXunPersonId() {
        return youXunPersonId;
    }

    public long getYouXunExamNum() {
        return youXunExamNum;
    }

    public String getPrepareZipUrl() {
        return prepareZipUrl;
    }

    public int getExamMin() {
        return examMin;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public int getPaperId() {
        return paperId;
    }

    public String getId() {
        return id;
    }

    public String getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public String getPaperStyle() {
        return paperStyle;
    }

    public String getMockExamPaperUrl() {
        return mockExamPaperUrl;
    }

    public String getFormalExamPaperUrl() {
        return formalExamPaperUrl;
    }

    public String getPaperPost() {
        return paperPost;
    }

    public String getCandidateExpressNo() {
        return candidateExpressNo;
    }
}
