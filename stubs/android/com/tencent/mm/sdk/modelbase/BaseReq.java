// Plain stand-in for the old WeChat open SDK: the base of requests so that the app's code runs;
// it only holds the transaction id.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
