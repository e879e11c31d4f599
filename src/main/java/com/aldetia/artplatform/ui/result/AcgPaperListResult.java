/*
 * Reply whose data lists papers, each UserPaper giving bId, name, zipUrl and examMin, all
 * read-only.
 */
package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

public class AcgPaperListResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        /**
         * Stays null unless filled, so check it before iterating.
         */
        private ArrayList<UserPaper> list;

        public ArrayList<UserPaper> getList() { return list; }

        public static class UserPaper {
            private int bId;
            private String name;
            private String zipUrl;
            private int examMin;

            /**
             * The accessor is getbId, with a lower-case b, matching the field bId.
             */
            public int getbId() { return bId; }
            public String getName() { return name; }
            public String getZipUrl() { return zipUrl; }
            public int getExamMin() { return examMin; }
        }
    }
}
