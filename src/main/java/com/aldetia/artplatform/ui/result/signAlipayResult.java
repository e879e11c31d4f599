/*
 * Reply that carries a plain string in data instead of a data object.
 */
package com.aldetia.artplatform.ui.result;

// data = signed Alipay order string
public class signAlipayResult extends BaseResult {
    private String data;

    public String getData() { return data; }
}
