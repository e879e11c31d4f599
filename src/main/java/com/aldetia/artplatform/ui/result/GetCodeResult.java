/*
 * Reply whose data holds a single read-only code string.
 */
package com.aldetia.artplatform.ui.result;

public class GetCodeResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String code;

        public String getCode() { return code; }
    }
}
