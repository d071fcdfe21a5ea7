/*
 * Share dialog that sends a web page link to WeChat, either to a chat or to the timeline. onCreate
 * registers an IWXAPI under the wx_app_id setting and reads the title, description, image URL and
 * link from intent extras, filling in defaults, so it must run before any click reaches
 * wechatShare. A click on either target first checks that the WeChat package is installed, and
 * otherwise opens its market page. wechatShare then builds the message and picks a thumbnail,
 * either from the image loader's disk cache or as an opaque copy of the launcher icon, before
 * sending it.
 */
package com.tormeria.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormeria.R;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	private LinearLayout rltFriend, rltPengyouquan;
	private RelativeLayout rltAll;
	private Button btnCancel;
	private ImageView imgFriend;
	private ImageView imgPengyouquan;
	private Resources resources;

	/**
	 * Empty defaults are replaced in onCreate by the extras, which may be null; title, description
	 * and link get fallbacks there, but the image URL does not, and a missing one ends in the icon
	 * fallback of wechatShare.
	 */
	private String shareTitle = "";
	private String shareDesc = "";
	private String shareImgUrl = "";
	private String shareUrl = "";
	
	// appId 取自设置 wx_app_id：你的应用从官方网站申请到的合法appId
	private String appId;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_share);

		resources = getResources();

		// WXEntryActivity reads the same setting, so both screens talk to the SDK under one app
		// id.
		appId = AppInfoUtil.getInstance().getSetting("wx_app_id");
		// 通过WXAPIFactory工厂获取IWXApI的示例
		wxApi = WXAPIFactory.createWXAPI(this, appId, true);

		// 将该app注册到微信
		wxApi.registerApp(appId);

		imgFriend = (ImageView) findViewById(R.id.share_friend);
		imgPengyouquan = (ImageView) findViewById(R.id.share_pengyouquan);
		rltFriend = (LinearLayout) findViewById(R.id.lytWeixinFriend);
		rltPengyouquan = (LinearLayout) findViewById(R.id.lytPengyouquan);
		btnCancel = (Button) findViewById(R.id.share_cancel);
		rltAll = (RelativeLayout) findViewById(R.id.rltAllshare);

		rltFriend.setOnClickListener(this);
		rltPengyouquan.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// A tap on rltAll that no child listener consumes closes the screen, as does the cancel
		// button.
		rltAll.setOnClickListener(this);

		shareTitle = getIntent().getStringExtra("share_title");
		shareDesc = getIntent().getStringExtra("share_desc");
		shareImgUrl = getIntent().getStringExtra("share_img");
		shareUrl = getIntent().getStringExtra("share_url");
		// Fallbacks: an empty title becomes the app name, a null description becomes an empty
		// string, and an empty link becomes a fixed default page.
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = AppInfoUtil.getInstance().getAppName();
		}
		if (TextUtils.isEmpty(shareDesc)) {
			shareDesc = "";
		}
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = "https://www.baidu.com/";
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rltAllshare:

			finish();

			break;

		case R.id.lytWeixinFriend:
			// The icon switches to its active drawable and is not switched back while this screen
			// stays open.
			imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.share_weixin_active));

			// Without the com.tencent.mm package installed, the market listing for it is opened
			// instead of sharing.
			if (isAvilible(this, "com.tencent.mm")) {
				// Flag 0 sends to a chat session; flag 1 below sends to the timeline.
				wechatShare(0);
			} else {
				// 未安装微信时跳转到应用市场
				Uri uri = Uri.parse("market://details?id=" + "com.tencent.mm");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

			break;

		case R.id.lytPengyouquan:
			imgPengyouquan.setImageDrawable(getResources().getDrawable(R.drawable.share_pengyouquan_active));

			if (isAvilible(this, "com.tencent.mm")) {
				wechatShare(1);
			} else {
				// 未安装微信时跳转到应用市场
				Uri uri = Uri.parse("market://details?id=" + "com.tencent.mm");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

			break;

		case R.id.share_cancel:

			finish();

			break;

		}
	}

	/**
	 * 微信分享 （这里仅提供一个分享网页的示例，其它请参看官网示例代码）
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// On the timeline the description doubles as the title; only 0 and 1 are passed in, and
		// any other flag would leave the title unset while still sending to the timeline.
		if (flag == 1) {
			msg.title = shareDesc;
		} else if (flag == 0) {
			msg.title = shareTitle;
		}
		msg.description = shareDesc;

		Bitmap thumb;
		try {
			// The disk cache is looked up by the image URL; an image never downloaded gives a file
			// that does not exist, and any exception, such as from a null result, goes to the
			// catch; both paths end in the launcher icon.
			File imgFile = ImageLoader.getInstance().getDiskCache().get(shareImgUrl);
			if(imgFile.exists()) {
				thumb = BitmapUtil.getInstance().compress(imgFile.getPath(), 96, 96, 32);
			} else {
				// changeColor blends the icon onto white so the thumbnail has no transparent
				// pixels.
				thumb = changeColor(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			thumb = changeColor(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
		}
		
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds labels the request; two sends in the same millisecond
		// would share it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 selects the timeline scene.
		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * 把每一个ARGB值中的a值去掉
	 */
	public static Bitmap changeColor(Bitmap bitmap) {
		// decodeResource can yield null, which is passed straight back.
		if (bitmap == null) {
			return null;
		}
		Bitmap ret = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] newColor = new int[w * h];
		int count = 0;
		// Rows outer and columns inner, so newColor is filled row by row, the layout createBitmap
		// expects with a stride of w; a new bitmap is returned and the input is left unchanged.
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int color = bitmap.getPixel(j, i);
				color = getMixtureWhite(color);
				newColor[count++] = color;
			}
		}
		ret = Bitmap.createBitmap(newColor, w, h, Bitmap.Config.ARGB_8888);
		return ret;
	}

	/**
	 * 透明图片和白色混合，使图片不透明
	 * 
	 * @param color
	 */
	private static int getMixtureWhite(int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		red = getSingleMixtureWhite(red, alpha);
		green = getSingleMixtureWhite(green, alpha);
		blue = getSingleMixtureWhite(blue, alpha);
		// Color.rgb sets alpha to 255, so every output pixel is opaque.
		return Color.rgb(red, green, blue);

	}

	private static int getSingleMixtureWhite(int color, int alpha) {
		// Blends toward white by alpha with integer division: color 100 at alpha 128 gives
		// 100*128/255 = 50, plus 255-128 = 127, so 177; alpha 255 keeps the color and alpha 0
		// gives 255.
		int newColor = color * alpha / 255 + 255 - alpha;
		if (newColor > 255) {
			newColor = 255;
		}
		return newColor;
	}

	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Collects the names of all installed packages, then checks membership; flag 0 asks for no
		// extra package details.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
}
