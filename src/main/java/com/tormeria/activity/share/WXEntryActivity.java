/*
 * Receives the WeChat SDK's reply: onCreate creates an IWXAPI under the wx_app_id setting and
 * hands the launching intent to handleIntent with this activity as handler, before calling
 * super.onCreate. onResp shows a toast for a denied, cancelled or successful share and then
 * finishes; any other code finishes without a toast. Incoming requests are ignored.
 */
package com.tormeria.activity.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tormeria.util.AppInfoUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果接收
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, AppInfoUtil.getInstance().getSetting("wx_app_id"), false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	public void onReq(BaseReq baseReq) {
	}

	public void onResp(BaseResp baseResp) {

		switch (baseResp.errCode) {

		case BaseResp.ErrCode.ERR_AUTH_DENIED:

			Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();

			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:

			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();

			break;

		case BaseResp.ErrCode.ERR_OK:

			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();

			break;
		}

		this.finish();
	}
}
