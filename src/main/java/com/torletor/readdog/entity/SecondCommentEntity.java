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

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommaddtime() {
        return commaddtime;
    }

    public void setCommaddtime(String commaddtime) {
        this.commaddtime = commaddtime;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
