package com.torletor.readdog.entity;

/**
 * A book in a category or search list. id may be 0, then noveid names the book.
 */
public class CategoryEntity {
    private int id;
    private int noveid;
    private String imgurl;
    private String title;
    private String author;
    private String summary;
    private int lchapter;

    public int getId() {
        return id;
    }

    public int getNoveid() {
        return noveid;
    }

    public String getImgurl() {
        return imgurl;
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

    public int getLchapter() {
        return lchapter;
    }
}
