/*
 * Login reply: data carries the account's identity (account, id, name, idCardNo) together with
 * secretKey, token and the token's times.
 */
package com.aldetia.artplatform.ui.result;

// Login / token refresh reply; tokenTime and tokenExpiryTime are epoch ms
public class LoginResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String account;
        private String id;
        private String name;
        private String idCardNo;
        private String secretKey;
        private String token;
        /**
         * Both times are strings, so parse them first; for example,
         * Long.parseLong(tokenExpiryTime) > System.currentTimeMillis() holds while the token is
         * still valid.
         */
        private String tokenTime;
        private String tokenExpiryTime;

        public String getAccount() { return account; }
        public String getId() { return id; }
        public String getName() { return name; }
        public String getIdCardNo() { return idCardNo; }
        public String getSecretKey() { return secretKey; }
        public String getToken() { return token; }
        public String getTokenTime() { return tokenTime; }
        public String getTokenExpiryTime() { return tokenExpiryTime; }
    }
}
