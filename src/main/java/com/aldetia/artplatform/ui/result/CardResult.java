/*
 * Models the reply to the card-binding request: whatever BaseResult holds, plus one nested Data
 * record with an account, an ID card number and its status, a mobile number and a time value, each
 * kept as a String. getData() returns null until setData is called.
 */
package com.aldetia.artplatform.ui.result;

/**
 * @Description 绑定卡
 */
public class CardResult extends BaseResult {

    /**
     * Holds the Data instance itself, so changes made through the reference from getData show up
     * here.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested, so a Data can be built without a CardResult, e.g. new CardResult.Data().
     */
    public static class Data {
        private String account;
        private String idCardNo;
        private String idCardStatus;
        private String mobile;
        private String nowTimeVal;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public String getIdCardStatus() {
            return idCardStatus;
        }

        public void setIdCardStatus(String idCardStatus) {
            this.idCardStatus = idCardStatus;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNowTimeVal() {
            return nowTimeVal;
        }

        public void setNowTimeVal(String nowTimeVal) {
            this.nowTimeVal = nowTimeVal;
        }

        /**
         * Every field is printed in single quotes, a null one included, e.g. an unset mobile gives
         * mobile='null'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "account='" + account + '\'' +
                    ", idCardNo='" + idCardNo + '\'' +
                    ", idCardStatus='" + idCardStatus + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", nowTimeVal='" + nowTimeVal + '\'' +
                    '}';
        }
    }
}
