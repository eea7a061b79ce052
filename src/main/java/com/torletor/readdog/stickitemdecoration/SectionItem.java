/*
 * Wraps one entry of a sectioned list. StickyAdapter returns itemType as the view type to pick the
 * layout, and tabIndex links the entry to a tab. Only tabIndex can change after construction.
 */
package com.torletor.readdog.stickitemdecoration;

/**
 * 分组列表的一项：数据、布局类型、标题和对应的tab下标
 */
public class SectionItem<T> {

    private T data;
    private int itemType;
    private String title;
    private int tabIndex;

    public SectionItem(T data, int itemType, String title, int tabIndex) {
        this.data = data;
        this.itemType = itemType;
        this.title = title;
        this.tabIndex = tabIndex;
    }

    public T getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
