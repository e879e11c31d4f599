/*
 * Holds the outcome of a face forgery check: a fake flag, a result code, a confidence score and a
 * list of thresholds. Unlike the other result types it does not extend BaseResult, so its own code
 * field is its only status value.
 */
package com.aldetia.artplatform.ui.result;

import java.util.List;

/**
 * @Description 模型检测
 */
public class FaceDetectResult {


    /**
     * is_fake : false
     * code : 0
     * confidence : 0.999979
     * thresholds : [0.5,0.9]
     */
    /**
     * 检测到伪造攻击
     */
    private boolean is_fake;
    /**
     * 0-接口请求成功
     */
    private int code;
    /**
     * 置信度0~1
     */
    private float confidence;
    /**
     * 阈值
     */
    private List<Number> thresholds;

    public boolean isIs_fake() {
        return is_fake;
    }

    public void setIs_fake(boolean is_fake) {
        this.is_fake = is_fake;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * Returns the stored list itself, not a copy, and null until setThresholds is called.
     */
    public List getThresholds() {
        return thresholds;
    }

    public void setThresholds(List thresholds) {
        this.thresholds = thresholds;
    }
}
