/*
 * Copies three entries out of the raw result map once, at construction.
 */
package com.aldetia.artplatform.ui.result;

import java.util.Map;

// Result map of Alipay PayTask.payV2: resultStatus "9000" = paid
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map, or a missing key, leaves that field null, and toString then prints null
        // inside the braces.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }

    @Override
    public String toString() {
        // memo has no getter and is seen only here.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
