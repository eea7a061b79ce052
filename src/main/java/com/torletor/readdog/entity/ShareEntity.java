/*
 * Mutable holder for share content. title, content and imgUrl have setters, but bitmap has only a
 * getter, so it stays null unless set by other means, and callers must handle a null bitmap.
 */
package com.torletor.readdog.entity;

import android.graphics.Bitmap;

/**
 * What ShareDialog shares: title, text, image url and, for Weibo, a thumbnail bitmap.
 */
public class ShareEntity {
    private String title;
    private String content;
    private String imgUrl;
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
