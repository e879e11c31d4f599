/*
 * Holds the current live session's exam, candidate, client type, channel name and time zone in one
 * process-wide instance, which screens read and write through getInstance().
 */
package com.aldetia.artplatform.ui.test.rtc;

/** The live session in progress: filled before the live question opens (BeginExamActivity, TestLevelSelectActivity). */
public class UserDataCenter {
    /**
     * Created when the class loads, so getInstance() never returns null. Every field stays null
     * until its setter runs, and nothing here clears the fields between sessions.
     */
    private static final UserDataCenter INSTANCE = new UserDataCenter();
    private LoginResult.Exam examData;
    private LoginResult.Person personData;
    private String clientType;
    private String channelName;
    private TimeInfo timeInfo;

    public static UserDataCenter getInstance() { return INSTANCE; }

    public LoginResult.Exam getExamData() { return examData; }
    public void setExamData(LoginResult.Exam examData) { this.examData = examData; }
    public LoginResult.Person getPersonData() { return personData; }
    public void setPersonData(LoginResult.Person personData) { this.personData = personData; }
    public String getClientType() { return clientType; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    /** The exam's time zone for showing its times; null = Asia/Shanghai. */
    public TimeInfo getTimeInfo() { return timeInfo; }

    /**
     * Only the zone name is kept.
     */
    public static class TimeInfo {
        private String timeZone;

        public String getTimeZone() { return timeZone; }
    }
}
