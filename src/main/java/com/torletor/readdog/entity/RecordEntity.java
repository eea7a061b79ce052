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

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getOrderdetail() {
        return orderdetail;
    }

    public void setOrderdetail(String orderdetail) {
        this.orderdetail = orderdetail;
    }
}
