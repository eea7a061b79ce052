package com.torletor.readdog.entity;

/**
 * A category or filter tag. focus marks the selected tag and is set locally.
 */
public class BookCategory {
    private int id;
    private String name;
    private String imgurl;
    private boolean focus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
