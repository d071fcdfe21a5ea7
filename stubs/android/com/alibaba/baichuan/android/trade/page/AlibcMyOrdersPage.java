// Plain stand-in for the Alibaba Baichuan trade SDK: the orders page so that the app's code runs;
// without the shop service it is a local page saying there are no orders.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    /** status and allOrder pick a tab of the real orders page; the stand-in has only one. */
    public AlibcMyOrdersPage(int status, boolean allOrder) {
    }

    @Override
    public String getHtml() {
        return "<html><body><h3>我的订单</h3><p>没有订单（此处没有淘宝服务）。</p></body></html>";
    }

    @Override
    public String getTitle() {
        return "我的订单";
    }
}
