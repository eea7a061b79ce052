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

    public int getId() {
        return id;
    }

    public int getChapterid() {
        return chapterid;
    }

    public int getNovelid() {
        return novelid;
    }

    public int getBookid() {
        return bookid;
    }

    public String getTitle() {
        return title;
    }

    public int getChapterstatus() {
        return chapterstatus;
    }
}
