/*
 * Server reply whose data object holds a single string field, which callers must convert to a
 * number themselves.
 */
package com.aldetia.artplatform.ui.result;

// sysTime = server time, epoch ms
public class NowResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String sysTime;

        public String getSysTime() { return sysTime; }
    }
}
