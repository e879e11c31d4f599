/*
 * Holds a single boolean code flag, read and written through plain accessors.
 */
package com.aldetia.artplatform.ui.test.rtc;

public class normalResult {
    private  boolean code;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }
}
