// Plain stand-in for the old WeChat open SDK: the base of responses and its result codes so that
// the app's code runs; the stand-in never delivers a response, since WeChat isn't there.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
