/*
 * Immutable entry for one coupon activity: the constructor stores an id, a title and a
 * description, and the three getters return them unchanged.
 */
package com.dalverex.Jp.config;

/**
 * 代金券活动列表项，字段只在构造时设置。
 */
public class CouponActListBean {

    private String id;
    private String title;
    private String desc;

    public CouponActListBean(String id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
