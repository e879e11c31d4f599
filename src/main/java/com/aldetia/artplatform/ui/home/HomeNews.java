/*
 * Immutable news entry set once through the constructor. id is stored but has no getter, and
 * unlike the other home models the class is not Serializable.
 */
package com.aldetia.artplatform.ui.home;

public class HomeNews {
    private String id;
    private String image;
    private String title;
    private String date;
    private String url;

    public HomeNews(String id, String image, String title, String date, String url) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.date = date;
        this.url = url;
    }

    public String getImage() { return image; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getUrl() { return url; }
}
