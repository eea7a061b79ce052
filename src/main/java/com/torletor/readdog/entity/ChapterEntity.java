package com.torletor.readdog.entity;

/**
 * One chapter's text (the "Red" object of CurrentChapter). topid/downid are the previous and
 * next chapter ids, 0 for none; chapterprice and ucoin are only set for a locked chapter.
 */
public class ChapterEntity {
    private String title;
    private String count;
    private int topid;
    private int downid;
    private int chapterprice;
    private int ucoin;

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getTopid() {
        return topid;
    }

    public int getDownid() {
        return downid;
    }

    public int getChapterprice() {
        return chapterprice;
    }

    public int getUcoin() {
        return ucoin;
    }
}
