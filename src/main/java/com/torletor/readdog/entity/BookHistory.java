/*
 * Holds a shelf entry and mixes fields read from data with UI state kept locally. select and
 * showSelect are toggled through their setters, itemType picks the tile layout and imgUrls holds
 * extra cover urls. Apart from the local fields, only title has a setter; the other fields are
 * read-only.
 */
package com.torletor.readdog.entity;

import java.util.List;

/**
 * A book on the shelf (or a recommendation). chapterid is the last chapter read, 0 for a
 * recommendation. select, showSelect, itemType (1 = the "view all" tile), imgUrls and recommend
 * are set locally.
 */
public class BookHistory {
    private int id;
    private String title;
    private String imgurl;
    private int chapterid;
    private String httpurl;
    private int progress;
    private int lchapter;
    private boolean select;
    private boolean showSelect;
    /**
     * itemType defaults to 0, so an entry that never gets setItemType is an ordinary tile and not
     * the view-all tile (1).
     */
    private int itemType;
    /**
     * imgUrls is null until setImgUrls is called, so readers must handle null.
     */
    private List<String> imgUrls;
    private boolean recommend;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getChapterid() {
        return chapterid;
    }

    public String getHttpurl() {
        return httpurl;
    }

    public int getProgress() {
        return progress;
    }

    public int getLchapter() {
        return lchapter;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
