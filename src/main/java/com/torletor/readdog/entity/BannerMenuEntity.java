package com.torletor.readdog.entity;

/**
 * A tab of the store front: its label and the last list position of its section.
 */
public class BannerMenuEntity {
    private String title;
    private int count;

    public BannerMenuEntity(String title, int count) {
        this.title = title;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
