package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

/**
 * Server reply for a user's papers, with a data object wrapping the list.
 */
public class UserPaperListResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<UserPaper> list;

        public ArrayList<UserPaper> getList() { return list; }

        /**
         * Adds nothing, so each list entry has exactly the fields of UserPaperInfoResult.Data.
         */
        public static class UserPaper extends UserPaperInfoResult.Data {
        }
    }
}
