/*
 * Item detail screen for a promoted product. onCreate reads the NUM_IID and ID extras and posts
 * them to /tbk/itemDetail through HttpUtils; on a code of 1 the reply fills the views and is kept
 * in item, which both click handlers need before they act. The submit button asks for
 * confirmation, then posts /tbk/conversion, and on success opens the returned coupon link through
 * the Alibaba trade SDK; the ll area opens AliSdkWebViewProxyActivity for the item. toJump is a
 * static helper that opens a URL in the Taobao app, falling back to an install prompt or a web
 * page.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.bean.AlimamaItemLink;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情页
 */
public class ItemActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys; a missing extra is read as 0.
	 */
	public static final String NUM_IID = "NUM_IID";
	public static final String ID = "ID";

	private ImageView itemPic;
	private TextView itemTitle;
	private TextView price;
	private TextView volume;
	private TextView quan;
	private TextView couponPrice;
	private TextView intro;
	private WebView wb;

	/**
	 * Stays null until the detail request succeeds, so clicks before that do nothing.
	 */
	Item item;

	private Long numIID;

	private Long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item);

		numIID = getIntent().getLongExtra(NUM_IID, 0L);
		id = getIntent().getLongExtra(ID, 0L);

		itemPic = (ImageView) findViewById(R.id.itemPic);

		// The picture area is at least as tall as the screen is wide, even before the image
		// arrives.
		itemPic.setMinimumHeight(ScreenUtility.getInstance().getScreenWidth());

		itemTitle = (TextView) findViewById(R.id.itemTitle);
		price = (TextView) findViewById(R.id.price);
		volume = (TextView) findViewById(R.id.volume);
		quan = (TextView) findViewById(R.id.quan);
		couponPrice = (TextView) findViewById(R.id.couponPrice);
		intro = (TextView) findViewById(R.id.intro);
		wb = (WebView) findViewById(R.id.wb);

		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.ll).setOnClickListener(this);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemActivity.this.onBackPressed();
			}
		});

		requestItemDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:

			if (item != null) {
				// conversion runs only from the confirm button of this dialog.
				showAlertDialog("话费兑换优惠卷", "此操作不可撤销，请确认" + item.getQuan() + "元话费兑换此抵扣卷",
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								conversion();
							}
						});
			}
			break;
		case R.id.ll:
			if (item != null) {
				// An empty item URL ends the click; otherwise the proxy screen is given the
				// numeric item id as a string, not the URL.
				if (TextUtils.isEmpty(item.getItemUrl())) {
					return;
				}

				Intent intent = new Intent(this, AliSdkWebViewProxyActivity.class);
				intent.putExtra("numId", String.valueOf(item.getNumIid()));
				startActivity(intent);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 用淘宝APP打开链接，未安装时提示去安装或用网页打开
	 */
	public static void toJump(final Context context, String itemUrl, final boolean isToHttp) {
		// An empty or null URL does nothing.
		if (!TextUtils.isEmpty(itemUrl)) {
			String forAppUrl = itemUrl;
			if (itemUrl.startsWith("https")) {
				forAppUrl = itemUrl.replaceFirst("https", "taobao");
			} else if (itemUrl.startsWith("http")) {
				forAppUrl = itemUrl.replaceFirst("http", "taobao");
			} else {
				forAppUrl = itemUrl;
			}

			Uri itemUri = Uri.parse(forAppUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, itemUri);
			try {
				// When no app handles the converted URL, startActivity throws and the catch picks
				// the fallback by isToHttp.
				context.startActivity(intent);
			} catch (Exception e) {
				// Without web fallback the context must be a BaseActivity for the cast; the dialog
				// offers the market page of the Taobao package.
				if (!isToHttp) {
					((BaseActivity) context).showAlertDialog("下载淘宝APP",
							"未安装淘宝APP，查看当前商品需要使用淘宝APP，是否现在去安装？", "去安装", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse("market://details?id=" + "com.taobao.taobao");
									context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}
							});
				} else {
					// With web fallback the original, unconverted URL opens in WebViewActivity.
					Intent webIntent = new Intent(context, WebViewActivity.class);
					webIntent.putExtra("title", "商品详情");
					webIntent.putExtra("url", itemUrl);
					context.startActivity(webIntent);
				}
			}

		}
	}

	private void requestItemDetail() {
		Map<String, String> param = new HashMap<>();
		// A missing NUM_IID extra is sent as "0".
		param.put("numIid", String.valueOf(numIID));
		// Here the id is sent only when it is not 0.
		if (id != null && id != 0) {
			param.put("id", String.valueOf(id));
		}
		HttpUtils.post("/tbk/itemDetail", param, new HttpCallBackListener<Item>() {
			@Override
			public void onBack(HttpResult<Item> result) {
				// Only code 1 fills the screen; any other reply leaves item null and the views
				// empty.
				if (result.code == 1) {
					item = result.data;

					ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.defaultOptions);

					itemTitle.setText(item.getTitle());
					price.setText("淘宝价：" + item.getPrice() + "元");
					volume.setText("月销量：" + item.getVolume() + "件");
					quan.setText("可抵扣：" + item.getQuan() + "元");
					couponPrice.setText(item.getCouponPrice());
					intro.setText(item.getIntro());
				}
			}
		});
	}

	private void conversion() {
		// The progress dialog is dismissed first in the callback, whatever the result.
		showProgressDialog("兑换中...");
		Map<String, String> param = new HashMap<>();
		param.put("numIid", String.valueOf(numIID));
		// The boxed id is never null after onCreate, so here it is sent even when it is 0.
		if (id != null) {
			param.put("id", String.valueOf(id));
		}
		HttpUtils.post("/tbk/conversion", param, new HttpCallBackListener<AlimamaItemLink>() {
			@Override
			public void onBack(HttpResult<AlimamaItemLink> result) {
				cancelProgressDialog();
				if (result.code == 1) {
					ToastUtil.show("兑换成功");
					AlimamaItemLink itemLink = result.data;

					AlibcTradeCallback callback = new AlibcTradeCallback() {
						@Override
						public void onTradeSuccess(AlibcTradeResult tradeResult) {

						}

						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
						}
					};
					// Opens the coupon link natively with the taoke parameters built by EcallApp;
					// SDK failures show their code and message, while success does nothing.
					AlibcTrade.show(context, new AlibcPage(itemLink.getCouponLink()),
							new AlibcShowParams(OpenType.Native, false), EcallApp.buildAlibcTaokeParams(), null, callback);
				} else {
					// On failure the server's msg is shown.
					ToastUtil.show(result.msg);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The trade SDK is torn down before the activity itself is destroyed.
		AlibcTradeSDK.destory();
		super.onDestroy();
	}

}
