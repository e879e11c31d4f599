/*
 * Holds one sign-up row of the user's order list as plain fields with getters and setters.
 * OrderActivity.initOrder builds each instance from a server list entry. OrderAdapter reads it to
 * choose the row's text, colors and buttons. The same object is set as a button tag and later sent
 * whole to RefundActivity as an Intent extra, which works because the class is Serializable. Most
 * status fields hold numeric codes as strings, and the adapter turns them into numbers with
 * Integer.parseInt, so a null or non-numeric code throws when its row is drawn. No value is
 * checked or converted here; every setter just replaces its field.
 */
package com.aldetia.artplatform.ui.usercenter;

import java.io.Serializable;

/**
 * Instances sit in OrderActivity's orderList and are also held as tags on that row's buttons, so
 * calling a setter on one changes what both of them see.
 */
public class Order implements Serializable {
    /**
     * Server id of the sign-up; entryFormModel passes it on as a decimal string, so 42 becomes
     * "42".
     */
    private long id;
    private String major;
    private String level;
    /**
     * Either an empty string, when the server gave no exam start date, or "start 至\nend" on two
     * lines. The adapter calls isEmpty() on it to hide the time row, so a null here would throw
     * there.
     */
    private String time;
    /**
     * The fee as a float parsed from the server's cost string. A cost of "120.5" gives 120.5f,
     * which the adapter shows as 报名费：120.5元.
     */
    private float money;
    private String progressStatus;
    /**
     * isFace and payStatus are parsed and compared with 0 by the adapter; 0 selects the verify or
     * pay branches.
     */
    private String isFace;
    private String payStatus;
    private String alipayUrl;
    private String paperName;
    private String headUrl;
    private String checkMsg;
    /**
     * May be null; the adapter adds the reservation notice only when it is not.
     */
    private String expireDateVal;
    private String examStatus;
    private String expressStatus;
    private String isRefund;
    /**
     * Picks the row's main branch in the adapter. The values -1, 0, 1, -2, -3 and 2 each get their
     * own layout, and any other value leaves the row as inflated.
     */
    private String orderStatus;
    private String scoreStatus;
    private String alipayAccount;
    /**
     * Raw cost string from the server, kept beside money, which initOrder parses from this same
     * value.
     */
    private String cost;

    /**
     * Arguments are positional and most are Strings, so the compiler will not catch two swapped
     * status codes; initOrder must pass them in exactly this order.
     */
    public Order(long id, String major, String level, String time, float money, String progressStatus, String isFace, String payStatus, String alipayUrl, String paperName, String headUrl, String checkMsg, String expireDateVal, String examStatus, String expressStatus, String isRefund, String orderStatus, String scoreStatus, String alipayAccount, String cost) {
        this.id = id;
        this.major = major;
        this.level = level;
        this.time = time;
        this.money = money;
        this.progressStatus = progressStatus;
        this.isFace = isFace;
        this.payStatus = payStatus;
        this.alipayUrl = alipayUrl;
        this.paperName = paperName;
        this.headUrl = headUrl;
        this.checkMsg = checkMsg;
        this.expireDateVal = expireDateVal;
        this.examStatus = examStatus;
        this.expressStatus = expressStatus;
        this.isRefund = isRefund;
        this.orderStatus = orderStatus;
        this.scoreStatus = scoreStatus;
        this.alipayAccount = alipayAccount;
        this.cost = cost;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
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

    public String getScoreStatus() {
        return scoreStatus;
    }

    public void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public String getExpireDateVal() {
        return expireDateVal;
    }

    public void setExpireDateVal(String expireDateVal) {
        this.expireDateVal = expireDateVal;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getAlipayUrl() {
        return alipayUrl;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public long getId() {
        return id;
    }

    public String getMajor() {
        return major;
    }

    public String getLevel() {
        return level;
    }

    public String getIsFace() {
        return isFace;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getTime() {
        return time;
    }

    public float getMoney() {
        return money;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setProgressStatus(String progressStatus) { this.progressStatus = progressStatus; }

    public void setIsFace(String isFace) { this.isFace = isFace; }

    public void setPayStatus(String payStatus) { this.payStatus = payStatus; }

    public void setAlipayUrl(String alipayUrl) { this.alipayUrl = alipayUrl; }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Quotes each string field and prints money in Float's text form; a null field appears as
     * null.
     */
    @Override
    public String toString() {
        return "Order{" +
                "id=" + id +
                ", major='" + major + '\'' +
                ", level='" + level + '\'' +
                ", time='" + time + '\'' +
                ", money=" + money +
                ", progressStatus='" + progressStatus + '\'' +
                ", isFace='" + isFace + '\'' +
                ", payStatus='" + payStatus + '\'' +
                ", alipayUrl='" + alipayUrl + '\'' +
                ", paperName='" + paperName + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", checkMsg='" + checkMsg + '\'' +
                ", expireDateVal='" + expireDateVal + '\'' +
                ", examStatus='" + examStatus + '\'' +
                ", expressStatus='" + expressStatus + '\'' +
                ", isRefund='" + isRefund + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", scoreStatus='" + scoreStatus + '\'' +
                ", alipayAccount='" + alipayAccount + '\'' +
                ", cost='" + cost + '\'' +
                '}';
    }
}
