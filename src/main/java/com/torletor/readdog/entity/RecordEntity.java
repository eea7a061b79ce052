/*
 * Read-only record holder; addtime and orderdetail are kept as plain strings and not parsed.
 */
package com.torletor.readdog.entity;

/**
 * A recharge record.
 */
public class RecordEntity {
    private String addtime;
    private String orderdetail;

    public String getAddtime() {
        return addtime;
    }

    public String getOrderdetail() {
        return orderdetail;
    }
}
