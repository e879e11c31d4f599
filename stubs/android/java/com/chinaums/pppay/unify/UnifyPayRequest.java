// Replaces com.chinaums.pppay.unify.UnifyPayRequest (China UMS unified pay SDK, not served): plain stand-in.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel; // "01" WeChat, "04" Alipay
    public String payData;
}
