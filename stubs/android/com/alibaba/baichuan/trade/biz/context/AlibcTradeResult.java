// Plain stand-in for the Alibaba Baichuan trade SDK: a trade result so that the app's code runs;
// the stand-in makes no trades, so none is ever created by it.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public enum ResultType {
        TYPECART, TYPEPAY
    }

    public ResultType resultType;
}
