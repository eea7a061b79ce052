/*
 * Getter-based holder for the home page answer. Any of the three lists is null if it was never
 * set. Only rCountrList has a setter, so it can be replaced after the object is filled.
 */
package com.torletor.readdog.entity;

import java.util.List;

/**
 * HomePage's answer: the section books, the sections and the banners.
 */
public class HomeEntity {
    private List<RCountrEntity> rCountrList;
    private List<RecorcEntity> recorcList;
    private List<BannerEntity> bannerList;

    public List<RCountrEntity> getrCountrList() {
        return rCountrList;
    }

    public void setrCountrList(List<RCountrEntity> rCountrList) {
        this.rCountrList = rCountrList;
    }

    public List<RecorcEntity> getRecorcList() {
        return recorcList;
    }

    public List<BannerEntity> getBannerList() {
        return bannerList;
    }
}
