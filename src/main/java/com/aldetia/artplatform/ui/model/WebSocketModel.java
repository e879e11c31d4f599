/*
 * Carries one websocket message: room and sender ids, an operation code, the page and question the
 * sender is on, free text and a JSON string, plus device readings such as CPU, battery, memory and
 * link speeds, and device and app details. Every field uses a boxed type, so a field the sender
 * left out stays null rather than turning into 0. This lets a receiver tell a missing reading from
 * a real zero. The class only holds values: it has no validation and no logic beyond toString.
 */
package com.aldetia.artplatform.ui.model;

public class WebSocketModel {

    private Long roomNum; // 房间号
    private Long fromId;  // 发送房间号人的userId
    private Long userSignId; // 联报报名id
    private String opCode; // 操作
    /**
     * Together with paperQuestionId, questionId and questionIndex, this places the sender at a
     * page and a question. Any of the four can be null when the message doesn't concern a
     * question.
     */
    private String pageName;
    private Long paperQuestionId;
    private Long questionId;
    private Integer questionIndex;
    /**
     * Free text and a separate JSON string travel side by side. Nothing here parses or checks
     * either of them.
     */
    private String content;
    private String jsonVal;
    /**
     * Device readings. Memory is the only fractional one (Double); the others are whole numbers.
     * All of them stay null when the message carries no reading.
     */
    private Integer cpu;
    private Integer battery;
    private Double memory;
    private Integer downLink;
    private Integer upLink;
    /**
     * Time of the operation as a Long. The unit isn't set here, so it has to match whatever the
     * sender wrote.
     */
    private Long opTime;
    /**
     * The device name, its system name and system version, and the app version are stored as plain
     * strings.
     */
    private String deviceName;
    private String deviceSys;
    private String deviceSysVer;
    private String appVer;

    public Long getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(Long roomNum) {
        this.roomNum = roomNum;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public Long getUserSignId() {
        return userSignId;
    }

    public void setUserSignId(Long userSignId) {
        this.userSignId = userSignId;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public Long getPaperQuestionId() {
        return paperQuestionId;
    }

    public void setPaperQuestionId(Long paperQuestionId) {
        this.paperQuestionId = paperQuestionId;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public Integer getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(Integer questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJsonVal() {
        return jsonVal;
    }

    public void setJsonVal(String jsonVal) {
        this.jsonVal = jsonVal;
    }

    public Integer getCpu() {
        return cpu;
    }

    public void setCpu(Integer cpu) {
        this.cpu = cpu;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getDownLink() {
        return downLink;
    }

    public void setDownLink(Integer downLink) {
        this.downLink = downLink;
    }

    public Integer getUpLink() {
        return upLink;
    }

    public void setUpLink(Integer upLink) {
        this.upLink = upLink;
    }

    public Long getOpTime() {
        return opTime;
    }

    public void setOpTime(Long opTime) {
        this.opTime = opTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public String getDeviceSysVer() {
        return deviceSysVer;
    }

    public void setDeviceSysVer(String deviceSysVer) {
        this.deviceSysVer = deviceSysVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    /**
     * The memory accessors sit after the others, but toString still prints memory in field order,
     * between battery and downLink.
     */
    public Double getMemory() {
        return memory;
    }

    public void setMemory(Double memory) {
        this.memory = memory;
    }

    @Override
    public String toString() {
        // String fields are quoted and numeric fields are not, so a missing number prints as null
        // and a missing string prints as 'null'.
        return "WebSocketModel{" +
                "roomNum=" + roomNum +
                ", fromId=" + fromId +
                ", userSignId=" + userSignId +
                ", opCode='" + opCode + '\'' +
                ", pageName='" + pageName + '\'' +
                ", paperQuestionId=" + paperQuestionId +
                ", questionId=" + questionId +
                ", questionIndex=" + questionIndex +
                ", content='" + content + '\'' +
                ", jsonVal='" + jsonVal + '\'' +
                ", cpu=" + cpu +
                ", battery=" + battery +
                ", memory=" + memory +
                ", downLink=" + downLink +
                ", upLink=" + upLink +
                ", opTime=" + opTime +
                ", deviceName='" + deviceName + '\'' +
                ", deviceSys='" + deviceSys + '\'' +
                ", deviceSysVer='" + deviceSysVer + '\'' +
                ", appVer='" + appVer + '\'' +
                '}';
    }
}
