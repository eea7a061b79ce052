package com.torletor.readdog.entity;

/**
 * A book in the reading history with the chapter last read.
 */
public class ReadFootprintEntity {
    private int noveid;
    private int chapterid;
    private String title;
    private String imgurl;

    public int getNoveid() {
        return noveid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
