// Plain stand-in for the Alibaba Baichuan trade SDK: the affiliate (taoke) ids so that the app's
// code runs; it only holds them.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {
    public String pid;
    public String unionId;
    public String adzoneid;
    public Map<String, String> extraParams;
}
