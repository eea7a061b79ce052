package com.torletor.readdog.entity;

/**
 * A reply to a comment. commaddtime has the form "/Date(millis)/".
 */
public class SecondCommentEntity {
    private String content;
    private String name;
    private String commaddtime;
    private String imgurl;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getCommaddtime() {
        return commaddtime;
    }

    public String getImgurl() {
        return imgurl;
    }
}
