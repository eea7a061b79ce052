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

    public void setId(int id) {
        this.id = id;
    }

    public int getNoveid() {
        return noveid;
    }

    public void setNoveid(int noveid) {
        this.noveid = noveid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getLchapter() {
        return lchapter;
    }

    public void setLchapter(int lchapter) {
        this.lchapter = lchapter;
    }
}
