/*
 * Holds one comment and also serves as a row in a flattened comment list. The user id, name,
 * content, time and image all have setters, so an instance can be filled in by hand and not only
 * from data. id and sub have no setters, so they stay 0 and null in that case.
 */
package com.torletor.readdog.entity;

import java.util.List;

/**
 * A comment with its replies (sub). commaddtime has the form "/Date(millis)/".
 * viewType (1 = reply row) and bottomDividerIsGone are set locally by CommentAdapter.
 */
public class CommentEntity {
    private int id;
    private int userid;
    private String name;
    private String content;
    /**
     * commaddtime is kept as the raw string. Turning it into a date means taking the digits out of
     * the /Date(...)/ wrapper first.
     */
    private String commaddtime;
    private String imgurl;
    private List<SecondCommentEntity> sub;
    /**
     * viewType defaults to 0, the plain comment row, so only rows explicitly set to 1 are treated
     * as replies.
     */
    private int viewType;
    private boolean bottomDividerIsGone;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public List<SecondCommentEntity> getSub() {
        return sub;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isBottomDividerIsGone() {
        return bottomDividerIsGone;
    }

    public void setBottomDividerIsGone(boolean bottomDividerIsGone) {
        this.bottomDividerIsGone = bottomDividerIsGone;
    }
}
