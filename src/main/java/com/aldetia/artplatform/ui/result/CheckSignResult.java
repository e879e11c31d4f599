/*
 * Reply whose data holds one boolean; isFlag is false unless the reply sets it.
 */
package com.aldetia.artplatform.ui.result;

public class CheckSignResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private boolean flag;

        public boolean isFlag() { return flag; }
    }
}
