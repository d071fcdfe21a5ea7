// Plain stand-in for the Alibaba Baichuan trade SDK: AlibcTrade.show so that the app's code runs;
// it opens the page in the stand-in's own WebView screen (AlibcWebActivity) and reports no trade.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /** Returns 0 when the page was opened; an empty link can't be opened and goes to onFailure. */
    public static int show(Context context, AlibcBasePage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        if (page.getHtml() == null && TextUtils.isEmpty(page.getUrl())) {
            if (callback != null) {
                callback.onFailure(-1, "链接为空");
            }
            return -1;
        }
        Intent intent = new Intent(context, AlibcWebActivity.class)
                .putExtra("title", page.getTitle())
                .putExtra("url", page.getUrl())
                .putExtra("html", page.getHtml());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return 0;
    }
}
