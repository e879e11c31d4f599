/*
 * Holds a boolean code flag together with a list of AduioModel entries, each exposed through a
 * plain getter and setter pair.
 */
package com.aldetia.artplatform.ui.test.rtc;

import java.util.ArrayList;

public class updateStatusResult {
    private  boolean code;
    private ArrayList<AduioModel> data;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public ArrayList<AduioModel> getData() {
        return data;
    }

    public void setData(ArrayList<AduioModel> data) {
        this.data = data;
    }
}
