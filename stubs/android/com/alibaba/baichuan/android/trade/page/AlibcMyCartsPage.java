// Plain stand-in for the Alibaba Baichuan trade SDK: the shopping-cart page so that the app's code
// runs; without the shop service it is a local page saying the cart is empty.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

    @Override
    public String getHtml() {
        return "<html><body><h3>我的购物车</h3><p>购物车是空的（此处没有淘宝服务）。</p></body></html>";
    }

    @Override
    public String getTitle() {
        return "我的购物车";
    }
}
