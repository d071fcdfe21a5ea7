// Plain stand-in for the Alibaba Baichuan trade SDK: the init callback so that the app's code runs;
// it only declares the two outcomes.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
