/*
 * Home page reply: data holds the single guideInfo and signInfo banners and the bannerList. All of
 * these are BannerInfo values, each pairing an image URL with a link URL.
 */
package com.aldetia.artplatform.ui.result;

import java.util.ArrayList;

public class HomePageResult extends BaseResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private BannerInfo guideInfo;
        private BannerInfo signInfo;
        private ArrayList<BannerInfo> bannerList;

        public BannerInfo getGuideInfo() { return guideInfo; }
        public BannerInfo getSignInfo() { return signInfo; }
        public ArrayList<BannerInfo> getBannerList() { return bannerList; }
    }

    /**
     * One nested type serves both the single banners and the list entries.
     */
    public static class BannerInfo {
        private String imgUrl;
        private String url;

        public String getImgUrl() { return imgUrl; }
        public String getUrl() { return url; }
    }
}
