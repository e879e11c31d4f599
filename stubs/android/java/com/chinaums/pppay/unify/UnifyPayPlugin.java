// Replaces com.chinaums.pppay.unify.UnifyPayPlugin (China UMS unified pay SDK, not served): plain stand-in that
// pays nothing: a request opens no payment app and reports no result, so nothing is ever paid.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public void sendPayRequest(UnifyPayRequest request) {
    }
}
