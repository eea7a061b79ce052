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

    public void setNoveid(int noveid) {
        this.noveid = noveid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
