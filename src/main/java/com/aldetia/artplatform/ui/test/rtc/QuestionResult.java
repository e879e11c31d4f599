/*
 * Wraps a list of questions with a success flag and a message. Here code is a boolean, unlike the
 * numeric string codes that the user-center screens parse.
 */
package com.aldetia.artplatform.ui.test.rtc;

import java.util.ArrayList;

// Live-room questions; showStart/showEnd epoch ms
public class QuestionResult {
    private boolean code;
    private String message;
    /**
     * This is null, not empty, when it was never filled.
     */
    private ArrayList<Data> data;

    public boolean getCode() { return code; }
    public String getMessage() { return message; }
    public ArrayList<Data> getData() { return data; }

    public static class Data {
        private long id;
        private long showStart;
        private long showEnd;
        private String detail;

        public long getId() { return id; }
        public long getShowStart() { return showStart; }
        public long getShowEnd() { return showEnd; }
        public String getDetail() { return detail; }
    }
}
