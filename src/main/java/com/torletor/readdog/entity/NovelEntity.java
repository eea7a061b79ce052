package com.torletor.readdog.entity;

/**
 * A chapter list entry. In a chapter list the first entry is the header whose index is the
 * book's chapter count.
 */
public class NovelEntity {
    private int index;
    private int id;
    private int chapterid;
    private int novelid;
    private int bookid;
    private String title;
    private int chapterstatus;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public int getNovelid() {
        return novelid;
    }

    public void setNovelid(int novelid) {
        this.novelid = novelid;
    }

    public int getBookid() {
        return bookid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChapterstatus() {
        return chapterstatus;
    }
}
