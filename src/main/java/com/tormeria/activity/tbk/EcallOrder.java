package com.tormeria.activity.tbk;

/**
 * 兑换订单: an item the user exchanged call credit for, with the item's fields; id is the order's
 * own. status "0" means not yet bought, "1" bought, "2" deleted.
 */
public class EcallOrder extends Item {
    public String status;
    /**
     * 花费的话费(元)
     */
    public String ecallEduction;

    public String getStatus() {
        return status;
    }

    public String getEcallEduction() {
        return ecallEduction;
    }
}
