/*
 * Holds one recharge option. Every field is read-only except isdefault, whose setter lets the
 * selected mark be moved from one option to another.
 */
package com.torletor.readdog.entity;

/**
 * A recharge option. isdefault marks the selected one.
 */
public class RechargeEntity {
    private int id;
    private String name;
    private String content;
    private int price;
    private boolean isdefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }

    public boolean isdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }
}
