/*
 * Holds a detection status code and its decoded text, both read-only through getters.
 */
package com.aldetia.artplatform.ui.test.rtc;

// data = the decoded code, "" if none
public class QRDetectResult {
    private int code;
    private String data;

    public int getCode() { return code; }
    public String getData() { return data; }
}
