/*
 * A read-only set of strings: an image, a select code, a page code, an identity number and a
 * phone.
 */
package com.aldetia.artplatform.ui.result;

// Message posted by a step web page
public class WebResult {
    private String img;
    private String selectCode;
    private String pageCode;
    private String idEntityNumber;
    private String phone;

    /**
     * Every field may be absent from the posted message, so each getter can return null.
     */
    public String getImg() { return img; }
    public String getSelectCode() { return selectCode; }
    public String getPageCode() { return pageCode; }
    public String getIdEntityNumber() { return idEntityNumber; }
    public String getPhone() { return phone; }
}
