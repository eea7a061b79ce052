package com.torletor.readdog.entity;

/**
 * The signed-in user or visitor. userId and visitorid are kept locally; the rest comes from Mine.
 * Stored as JSON in the "other" preference.
 */
public class UserEntity {
    private int userId;
    private int visitorid;
    private String username;
    private int sex;
    private String title;
    private int coin;
    private String imgurl;
    private String birthday;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(int visitorid) {
        this.visitorid = visitorid;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public String getTitle() {
        return title;
    }

    public int getCoin() {
        return coin;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBirthday() {
        return birthday;
    }
}
