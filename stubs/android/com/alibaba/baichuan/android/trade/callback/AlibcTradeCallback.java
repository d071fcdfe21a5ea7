// Plain stand-in for the Alibaba Baichuan trade SDK: the trade callback so that the app's code runs;
// it only declares the two outcomes.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult tradeResult);

    void onFailure(int code, String msg);
}
