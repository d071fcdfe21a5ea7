// Plain stand-in for the Alibaba Baichuan trade SDK: how a page is opened, so that the app's code
// runs; the stand-in opens every page the same way.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native, H5
}
