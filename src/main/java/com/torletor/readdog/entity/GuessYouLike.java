package com.torletor.readdog.entity;

/**
 * A suggested book. id may be 0, then novelid names the book.
 */
public class GuessYouLike {
    private int id;
    private int novelid;
    private String imgurl;
    private String title;

    public int getId() {
        return id;
    }

    public int getNovelid() {
        return novelid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }
}
