package com.torletor.readdog.entity;

/**
 * The book the splash screen recommends (the "list" object of AppRecommend).
 */
public class AppRecommend {
    private int novelid;
    private String title;
    private String author;
    private String summary;
    private String imgurl;

    public int getNovelid() {
        return novelid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurl() {
        return imgurl;
    }
}
