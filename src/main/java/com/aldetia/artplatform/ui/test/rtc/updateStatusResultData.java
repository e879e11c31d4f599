/*
 * Holds two boolean flags, code and data, read through is-style getters; only data can be set
 * through this class.
 */
package com.aldetia.artplatform.ui.test.rtc;

public class updateStatusResultData {
    private  boolean code;
    private  boolean data;

    public boolean isCode() {
        return code;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
