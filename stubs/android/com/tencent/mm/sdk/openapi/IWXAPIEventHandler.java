// Plain stand-in for the old WeChat open SDK: the handler of WeChat's requests and responses so that
// the app's code runs; the stand-in never calls it, since WeChat isn't there.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
