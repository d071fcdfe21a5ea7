/*
 * Holds one shop item as the shop API returns it. Fields are public and each has a getter. Values
 * stay as server text or boxed Long, so any of them may be null. EcallOrder extends it with order
 * fields.
 */
package com.tormeria.activity.tbk;

/**
 * 商品: one shop item as the shop API returns it (lists, recommendations and item detail).
 */
public class Item {
    /**
     * A boxed Long lets an absent id stay null instead of becoming 0.
     */
    public Long id;
    public Long numIid;
    public String title;
    public String picUrl;
    public String price;
    public String volume;
    /**
     * 可抵扣的话费(元)
     */
    public String quan;
    public String couponPrice;
    public String intro;
    public String itemUrl;
    public String clickUrl;

    public Long getId() {
        return id;
    }

    public Long getNumIid() {
        return numIid;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getVolume() {
        return volume;
    }

    public String getQuan() {
        return quan;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getIntro() {
        return intro;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
