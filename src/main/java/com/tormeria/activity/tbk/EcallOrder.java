package com.tormeria.activity.tbk;

/**
 * 兑换订单: an item the user exchanged call credit for. status "0" means not yet bought, "1"
 * bought, "2" deleted.
 */
public class EcallOrder {
    public Long id;
    public String status;
    public String title;
    public String picUrl;
    public String price;
    /**
     * 已抵扣(元)
     */
    public String quan;
    /**
     * 花费的话费(元)
     */
    public String ecallEduction;
    public String couponPrice;

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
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

    public String getQuan() {
        return quan;
    }

    public String getEcallEduction() {
        return ecallEduction;
    }

    public String getCouponPrice() {
        return couponPrice;
    }
}
