/*
 * id, stepType and stepMsg are read-only, while imgUrl, uploadUrl, selectCode and pageCode can be
 * set after loading; pageCode has a setter but no getter.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;

// One pre-exam step: stepType "1" web, "2" photo, "3" video, "4" pdf; stepMsg = its URL
public class StepListModel implements Serializable {
    private int id;
    /**
     * A String, so test it with "2".equals(stepType) rather than ==, which compares references.
     */
    private String stepType;
    private String stepMsg;
    private String imgUrl;
    private String uploadUrl;
    private String selectCode;
    private String pageCode;

    public int getId() { return id; }
    public String getStepType() { return stepType; }
    public String getStepMsg() { return stepMsg; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getUploadUrl() { return uploadUrl; }
    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
    public String getSelectCode() { return selectCode; }
    public void setSelectCode(String selectCode) { this.selectCode = selectCode; }
    public void setPageCode(String pageCode) { this.pageCode = pageCode; }
}
