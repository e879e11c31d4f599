/*
 * code is a String, so compare it with "0".equals(code); subclasses add their own data.
 */
package com.aldetia.artplatform.ui.result;

// Reply of the app API: code "0" = success, otherwise msg says why
public class BaseResult {
    private String code;
    private String msg;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
}
