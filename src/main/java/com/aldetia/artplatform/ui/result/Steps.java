/*
 * Holds the settings of one step as a mutable bean: a step number, a countdown value, type,
 * algorithm and verify labels, a mask URL and brief texts in three fields, each with a plain
 * getter and setter and no checks.
 */
package com.aldetia.artplatform.ui.result;

/**
 * Unlike the result classes, Steps does not implement Serializable, so standard Java serialization
 * of an object graph that reaches a Steps throws NotSerializableException.
 */
public class Steps {
    /**
     * step and countDown are ints defaulting to 0; no range is enforced, so negative values are
     * stored as given.
     */
    private int step;
    private int countDown;
    private String algorithmType;
    private String verifyType;
    private String maskUrl;
    private String briefCn;
    private String briefEn;
    private String type;
    private String brief;

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBriefCn() {
        return briefCn;
    }

    public void setBriefCn(String briefCn) {
        this.briefCn = briefCn;
    }

    public String getBriefEn() {
        return briefEn;
    }

    public void setBriefEn(String briefEn) {
        this.briefEn = briefEn;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getAlgorithmType() {
        return algorithmType;
    }

    public void setAlgorithmType(String algorithmType) {
        this.algorithmType = algorithmType;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getMaskUrl() {
        return maskUrl;
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    @Override
    public String toString() {
        // Field order differs from declaration, with countDown printed last; brief, briefCn and
        // briefEn are printed separately, with no fallback from one to another.
        return "Steps{" +
                "step=" + step +
                ", algorithmType='" + algorithmType + '\'' +
                ", verifyType='" + verifyType + '\'' +
                ", maskUrl='" + maskUrl + '\'' +
                ", briefCn='" + briefCn + '\'' +
                ", briefEn='" + briefEn + '\'' +
                ", type='" + type + '\'' +
                ", brief='" + brief + '\'' +
                ", countDown=" + countDown +
                '}';
    }
}
