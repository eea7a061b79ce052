package com.torletor.readdog.entity;

/**
 * A banner; linkurl ends with "=<book id>".
 */
public class BannerEntity {
    private String imgurl;
    private String linkurl;

    public String getImgurl() {
        return imgurl;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
