/*
 * Holds the path of a book file through a plain getter and setter.
 */
package com.torletor.readdog.widget.readview.db;

/**
 * 一本要打开的书：阅读器只用到它的文件路径
 */
public class BookList {

    private String bookpath;

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }
}
