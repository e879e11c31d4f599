/*
 * Server reply whose data object holds a user name and a phone number.
 */
package com.aldetia.artplatform.ui.result;

public class jobUserInfoResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String userName;
        private String phone;

        public String getUserName() { return userName; }
        public String getPhone() { return phone; }
    }
}
