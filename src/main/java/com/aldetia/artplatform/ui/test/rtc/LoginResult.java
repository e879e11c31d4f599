/*
 * Groups two plain data types for the live room: the exam's settings and the signed-in candidate.
 * LoginResult itself holds nothing. Exam and Person are static nested classes, so either can be
 * created and stored on its own, as UserDataCenter does. Every field starts at null or 0, and the
 * setters store values with no checks.
 */
package com.aldetia.artplatform.ui.test.rtc;

// Live-room exam and candidate data held by UserDataCenter
public class LoginResult {

    /**
     * The times and faceFrequency are kept as strings and are never parsed here, so their format
     * is up to whoever sets them.
     */
    public static class Exam {
        private int videoHeight;
        private int videoWidth;
        private int videoFps;
        private String id;
        private String startTime;
        private String endTime;
        private String num;
        private String faceFrequency;
        /**
         * Held as a long, so values beyond the int range fit without overflow.
         */
        private long delayTime;
        private String examName;

        public int getVideoHeight() { return videoHeight; }
        public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
        public int getVideoWidth() { return videoWidth; }
        public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
        public int getVideoFps() { return videoFps; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getFaceFrequency() { return faceFrequency; }
        public void setFaceFrequency(String faceFrequency) { this.faceFrequency = faceFrequency; }
        public long getDelayTime() { return delayTime; }
        public void setDelayTime(long delayTime) { this.delayTime = delayTime; }
        public String getExamName() { return examName; }
    }

    /**
     * Candidate record in which every field is a string, so values such as num and room keep any
     * leading zeros.
     */
    public static class Person {
        private String id;
        private String token;
        private String num;
        private String photo;
        private String qrCode;
        private String idCard;
        private String room;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getPhoto() { return photo; }
        public void setPhoto(String photo) { this.photo = photo; }
        public String getQrCode() { return qrCode; }
        public void setQrCode(String qrCode) { this.qrCode = qrCode; }
        public void setIdCard(String idCard) { this.idCard = idCard; }
        public String getRoom() { return room; }
    }
}
