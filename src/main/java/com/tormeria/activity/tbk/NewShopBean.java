/*
 * Holds a result made of a total count and a list of item records, with a getter and setter for
 * each field. Every value, including prices, sales, dates and the total, is stored as a String, so
 * callers must parse any numbers or dates themselves.
 */
package com.tormeria.activity.tbk;

import java.util.List;

public class NewShopBean {

    /**
     * Total count kept as text; it is not checked against the size of the item list.
     */
    private String record_total;

    /**
     * Null until it is set; nothing here replaces a missing list with an empty one.
     */
    private List<ItemBean> item;

    public String getRecord_total() {
        return record_total;
    }

    public void setRecord_total(String record_total) {
        this.record_total = record_total;
    }

    public List<ItemBean> getItem() {
        return item;
    }

    public void setItem(List<ItemBean> item) {
        this.item = item;
    }

    /**
     * One record in the list: image, title, coupon window and value, old and final price, creation
     * time, id and sales, each stored as the raw string that was set.
     */
    public static class ItemBean {
        private String master_image;
        private String coupon_begin;
        private String coupon_price;
        private String coupon_end;
        private String title;
        /**
         * old_price and end_price are separate strings; no price is computed or checked inside
         * this class.
         */
        private String old_price;
        private String end_price;
        private String created;
        private String item_id;
        private String sales;

        public String getMaster_image() {
            return master_image;
        }

        public void setMaster_image(String master_image) {
            this.master_image = master_image;
        }

        public String getCoupon_begin() {
            return coupon_begin;
        }

        public void setCoupon_begin(String coupon_begin) {
            this.coupon_begin = coupon_begin;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        public String getCoupon_end() {
            return coupon_end;
        }

        public void setCoupon_end(String coupon_end) {
            this.coupon_end = coupon_end;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOld_price() {
            return old_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        public String getEnd_price() {
            return end_price;
        }

        public void setEnd_price(String end_price) {
            this.end_price = end_price;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getSales() {
            return sales;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }
    }
}
