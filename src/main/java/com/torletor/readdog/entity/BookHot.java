/*
 * Holds one entry of a ranked list. Every field except index is read-only; index is written
 * through setIndex after the list arrives.
 */
package com.torletor.readdog.entity;

/**
 * A ranked book. index is the rank, set locally from the list order.
 */
public class BookHot {
    private int id;
    private String title;
    private int baycount;
    private String summary;
    private String author;
    private int classid;
    private String imgurl;
    /**
     * index is 0 until setIndex runs, so an unranked object reads as rank 0.
     */
    private int index;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBaycount() {
        return baycount;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public int getClassid() {
        return classid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
