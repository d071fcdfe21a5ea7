/*
 * Holds the two link strings of an item after conversion, as a plain mutable bean with getters and
 * setters; both fields stay null until set.
 */
package com.tormeria.data.bean;

/**
 * 商品兑换后的推广链接
 */
public class AlimamaItemLink {
    private String couponLink;
    private String clickUrl;

    public String getCouponLink() {
        return couponLink;
    }

    public void setCouponLink(String couponLink) {
        this.couponLink = couponLink;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
