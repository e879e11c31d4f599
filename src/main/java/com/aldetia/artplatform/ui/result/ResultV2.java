/*
 * Stands apart from BaseResult: code is a boolean flag, and data stays a string until it is
 * decoded.
 */
package com.aldetia.artplatform.ui.result;

// Live server reply; data = Base64(AES(json))
public class ResultV2 {
    private boolean code;
    private String data;

    public boolean getCode() { return code; }
    public String getData() { return data; }
}
