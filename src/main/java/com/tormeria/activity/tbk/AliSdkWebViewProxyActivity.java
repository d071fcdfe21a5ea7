package com.tormeria.activity.tbk;

import android.os.Bundle;

import com.tormeria.activity.WebViewActivity;
import com.tormeria.util.AppInfoUtil;

/**
 * 商品页面: the web view the trade SDK's item pages open in. ItemActivity passes the item's
 * "numId"; the page shown is that item's page on the shop site.
 */
public class AliSdkWebViewProxyActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "商品详情");
        getIntent().putExtra("url", AppInfoUtil.getInstance().getSetting("shop_domain") + "/tbk/page/item/" + getIntent().getStringExtra("numId"));
        super.onCreate(savedInstanceState);
    }
}
