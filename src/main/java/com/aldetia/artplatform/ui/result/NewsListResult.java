/*
 * Server reply for a news list. The data object wraps the list, and each News entry holds an id,
 * an image URL, a title, a date string and a link URL. All of these are read-only once parsed.
 */
package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

public class NewsListResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<News> list;

        public ArrayList<News> getList() { return list; }

        public static class News {
            private int id;
            private String imgUrl;
            private String title;
            /**
             * The date arrives as text and is never parsed here, so any formatting is up to the
             * caller.
             */
            private String newsDateVal;
            private String url;

            public int getId() { return id; }
            public String getImgUrl() { return imgUrl; }
            public String getTitle() { return title; }
            public String getNewsDateVal() { return newsDateVal; }
            public String getUrl() { return url; }
        }
    }
}
