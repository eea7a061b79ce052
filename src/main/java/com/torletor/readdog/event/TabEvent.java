/*
 * Carries one of five main tabs, fixed when the event is built.
 */
package com.torletor.readdog.event;

/**
 * tab tab切换事件
 */
public class TabEvent extends Event {

    private Tab tab;


    public TabEvent(Tab tab) {
        this.tab = tab;
    }



    public Tab getTab() {
        return tab;
    }


    public enum Tab{
        shelf,home,cate,sort,me
    }
}
