/*
 * Server reply whose data object holds an access key pair, a security token, an expiration string
 * and a request id, together with bucket, endpoint and url strings.
 */
package com.aldetia.artplatform.ui.result;

public class StsInfoResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    /**
     * Every field is a string with a getter only, so expiration is never parsed here and a caller
     * that needs a time must convert it.
     */
    public static class Data {
        private String accessKeyId;
        private String accessKeySecret;
        private String expiration;
        private String requestId;
        private String securityToken;
        private String bucket;
        private String endpoint;
        private String url;

        public String getAccessKeyId() { return accessKeyId; }
        public String getAccessKeySecret() { return accessKeySecret; }
        public String getExpiration() { return expiration; }
        public String getRequestId() { return requestId; }
        public String getSecurityToken() { return securityToken; }
        public String getBucket() { return bucket; }
        public String getEndpoint() { return endpoint; }
        public String getUrl() { return url; }
    }
}
