/*
 * Read-only holder for a book on the details screen. Every field has a getter, but there are no
 * setters and no constructor, so nothing in this class writes the fields. An object made with new
 * keeps null strings and zero numbers.
 */
package com.torletor.readdog.entity;

/**
 * The book on the details screen. updatestatus: 0 still being written, else finished.
 */
public class Book {
    private int id;
    private String title;
    private String author;
    private String classname;
    private int words;
    private int readcount;
    private String tags;
    private String summary;
    private String imgurl;
    /**
     * isuserbook is an int flag rather than a boolean, so callers compare it to a number.
     */
    private int isuserbook;
    private int updatestatus;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getClassname() {
        return classname;
    }

    public int getWords() {
        return words;
    }

    public int getReadcount() {
        return readcount;
    }

    public String getTags() {
        return tags;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getIsuserbook() {
        return isuserbook;
    }

    public int getUpdatestatus() {
        return updatestatus;
    }
}
