package com.torletor.readdog.entity;

/**
 * Answer to a chapter purchase: the chapter to load next.
 */
public class VipChapterEntity {
    private int currentid;

    public int getCurrentid() {
        return currentid;
    }
}
