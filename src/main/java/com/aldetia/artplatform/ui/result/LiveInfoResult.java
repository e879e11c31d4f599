/*
 * Models the reply to a live-stream info request: BaseResult's content plus a Data of twelve
 * String values, among them a person id, channel name, client type, exam id, token, start and end
 * times, personNum, examNum, video size and a QR code. Every value, numeric-looking ones included,
 * is kept as received text and handed back unchanged by its getter.
 */
package com.aldetia.artplatform.ui.result;

/**
 * @Description 直播信息
 */
public class LiveInfoResult extends BaseResult {
    /**
     * Null until setData runs; the getter returns this same instance.
     */
    private Data data;

    public LiveInfoResult.Data getData() {
        return data;
    }

    public void setData(LiveInfoResult.Data data) {
        this.data = data;
    }

    /**
     * An inner, non-static class: each Data keeps a hidden reference to an enclosing
     * LiveInfoResult, so code outside the class can create one only through an instance, e.g.
     * result.new Data().
     */
    public class Data {
        private String personId;
        private String channelName;
        private String clientType;
        private String examId;
        private String token;
        private String startTime;
        private String endTime;
        /**
         * Held as strings, so comparing or adding personNum and examNum needs Integer.parseInt or
         * similar, which throws NumberFormatException on null or non-numeric text.
         */
        private String personNum;
        private String examNum;
        /**
         * videoWith and videoHeight are strings too and must be parsed before use as sizes, e.g.
         * "720" to 720.
         */
        private String videoWith;
        private String videoHeight;
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public String getPersonNum() {
            return personNum;
        }

        public void setPersonNum(String personNum) {
            this.personNum = personNum;
        }

        public String getExamNum() {
            return examNum;
        }

        public void setExamNum(String examNum) {
            this.examNum = examNum;
        }

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getClientType() {
            return clientType;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public String getExamId() {
            return examId;
        }

        public void setExamId(String examId) {
            this.examId = examId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getVideoWith() {
            return videoWith;
        }

        public void setVideoWith(String videoWith) {
            this.videoWith = videoWith;
        }

        public String getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(String videoHeight) {
            this.videoHeight = videoHeight;
        }

        /**
         * Prints the first eleven fields in declaration order, each in single quotes (token='null'
         * when unset); qrCode is not included.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "personId='" + personId + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", clientType='" + clientType + '\'' +
                    ", examId='" + examId + '\'' +
                    ", token='" + token + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", personNum='" + personNum + '\'' +
                    ", examNum='" + examNum + '\'' +
                    ", videoWith='" + videoWith + '\'' +
                    ", videoHeight='" + videoHeight + '\'' +
                    '}';
        }
    }

}
