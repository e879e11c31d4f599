/*
 * Reply whose data carries the account's identity card details, face photo URL and delivery
 * contact. Every field is a read-only string, birthday and status included, so callers parse them
 * as needed.
 */
package com.aldetia.artplatform.ui.result;

public class AccountInfoResult extends BaseResult {
    /**
     * Nothing here assigns it, so getData returns null unless the reply held a data object.
     */
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String idCardStatus;
        private String idCardNo;
        private String idName;
        private String idNamePinyin;
        private String idSex;
        private String idBirthDay;
        private String deliveryAddress;
        private String deliveryName;
        private String deliveryPhone;
        private String faceUrl;

        public String getIdCardStatus() { return idCardStatus; }
        public String getIdCardNo() { return idCardNo; }
        public String getIdName() { return idName; }
        public String getIdNamePinyin() { return idNamePinyin; }
        public String getIdSex() { return idSex; }
        public String getIdBirthDay() { return idBirthDay; }
        public String getDeliveryAddress() { return deliveryAddress; }
        public String getDeliveryName() { return deliveryName; }
        public String getDeliveryPhone() { return deliveryPhone; }
        public String getFaceUrl() { return faceUrl; }
    }
}
