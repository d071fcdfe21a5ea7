/*
 * Shows a shop home screen with a header (banner pager, scrolling text and category grid) above a
 * paged list of recommended items. onViewCreated wires the views and listeners, then calls
 * requestBanner. Its callback fills the header only on success, but always goes on to load the
 * first item page and check orders. requestData fetches 16 items per page, replacing the list for
 * page 1 and appending otherwise, and stores the last loaded page in page so pull-up loading asks
 * for page + 1. requestOrder shows the unread dot when an order has status "0" and persists that
 * flag, which onResume reads back.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.GlobalData;
import com.tormeria.data.bean.Banner;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.tormeria.view.MyViewPagerBanners;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 淘宝客首页
 */
public class TbkShopFragment extends BaseFragment {

	private RefreshLayout refreshLayout;
	private ListView listView;
	private GridView gridView;

	private View icon_unread;

	private TbkItemAdapter adapter;

	private MyViewPagerBanners adView;
	private MyTextView ledTextView;
	private View headView;

	SimpleGridViewAdapter simpleGridViewAdapter;
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();

		// The grid adapter is built here, before onViewCreated attaches it to the grid and before
		// requestBanner fills it.
		simpleGridViewAdapter = new SimpleGridViewAdapter(context);

		return inflater.inflate(R.layout.activity_tbk, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.tbkSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜搜
				startActivity(new Intent(context, SearchActivity.class));
			}
		});
		view.findViewById(R.id.tbkOrder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 订单
				startActivity(new Intent(context, OrderActivity.class));
			}
		});

		refreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefresh);
		listView = (ListView) view.findViewById(R.id.listView);
		icon_unread = (View) view.findViewById(R.id.icon_unread);

		// The header is inflated without a parent and stays detached until the banner request
		// succeeds and adds it to the list.
		headView = LayoutInflater.from(context).inflate(R.layout.tbk_main_header, null);

		adView = (MyViewPagerBanners) headView.findViewById(R.id.myViewPagerBanners);

		// The banner spans the screen width and a quarter of its height; for example, a 1080x1920
		// screen gives a 1080x480 banner.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adView.getLayoutParams());
		layoutParams.width = GlobalData.getInstance().screenData.getScreenWidth();
		layoutParams.height = GlobalData.getInstance().screenData.getScreenHeight() / 4;
		adView.setLayoutParams(layoutParams);


		ledTextView = (MyTextView) headView.findViewById(R.id.ledTextView);
		ledTextView.init(context.getWindowManager());

		gridView = (GridView) headView.findViewById(R.id.gridView);
		gridView.setAdapter(simpleGridViewAdapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling down always restarts at page 1, which replaces the adapter contents
				// rather than appending.
				requestData(1);
			}
		});

		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {

				// page only advances after a successful load, so a failed load-more asks for the
				// same next page again.
				requestData(page + 1);
			}
		});

		adapter = new TbkItemAdapter(context);

		listView.setAdapter(adapter);

		requestBanner();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

										{
											@Override
											public void onItemClick(AdapterView<?> parent, final View v,
																	int position, long id) {

												// The header is only added after a successful banner request
												position -= listView.getHeaderViewsCount();
												// When the header is present it sits at position 0,
												// so a tap on it becomes -1 here and is ignored;
												// without a header the count is 0 and positions map
												// straight to adapter items.
												if (position < 0) {
													return;
												}

												Item item = adapter.getItem(position);

												Intent intent = new Intent(context,
														ItemActivity.class);
												intent.putExtra("NUM_IID", item.getNumIid());
												intent.putExtra("ID",item.getId());

												startActivity(intent);
											}

										}

		);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The grid's items are the Cls entries given to simpleGridViewAdapter; their cid
				// and name are passed on to the category screen.
				Cls cls = (Cls) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, TbkClsActivity.class);
				intent.putExtra("CID", cls.cid);
				intent.putExtra("NAME", cls.name);
				startActivity(intent);
			}
		});
	}

	/**
	 * Image URLs are collected in list order, so banner index i in the click callback matches
	 * list.get(i) for its link.
	 */
	private void bindBanners(final List<Banner> list) {
		List<String> imageUrlList = new ArrayList<String>();
		for (Banner banner : list) {
			imageUrlList.add(banner.pic);
		}
		adView.setImageResources(imageUrlList, new MyViewPagerBanners.PagerBannersListener() {
			@Override
			public void onImageClick(int i, View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", "商家推荐");
				intent.putExtra("url", list.get(i).url);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();

		// The cycling and scrolling started here are paused again in onStop.
		adView.startImageCycle();
		ledTextView.startScroll();

		// The dot is only ever made visible here, never hidden; the flag comes from requestOrder's
		// saved value, so it shows even before that request returns.
		boolean showRed = PrefersUtil.getSingle().getBooleanValue("tbk_order_red", false);
		if (showRed) {
			icon_unread.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		adView.pushImageCycle();
		ledTextView.stopScroll();

	}

	/**
	 * 请求banner
	 */
	private void requestBanner() {
		// The banner endpoint is posted with no parameters; its response carries the scrolling
		// text, the banners and the categories together.
		HttpUtils.post("/tbk/banner", null, new HttpCallBackListener<TbkPageBean>() {

			@Override
			public void onBack(HttpResult<TbkPageBean> result) {
				// On a failed response the header is never added, so the list shows items alone
				// and taps need no offset.
				if (result.code == 1) {
					TbkPageBean bean = result.data;
					ledTextView.setText(bean.led);
					ledTextView.init(context.getWindowManager());
					ledTextView.startScroll();
					bindBanners(bean.banner);
					simpleGridViewAdapter.setList(bean.cls);
					listView.addHeaderView(headView);
				}
				// Both follow-up requests run whatever the banner result was, so the item list
				// still loads when the banner call fails.
				requestData(1);
				requestOrder();
			}
		});
	}

	private void requestData(final int pageNo) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pageSize", String.valueOf(16));
		maps.put("pageNo", String.valueOf(pageNo));

		if (pageNo == 1) {
			// Only the first page shows the pull-down spinner; later pages use the load-more
			// indicator that RefreshLayout drives.
			refreshLayout.setRefreshing(true);
		}

		HttpUtils.post("/tbk/recommend/items", maps, new HttpCallBackListener<Item>() {

			@Override
			public void onBack(HttpResult<Item> result) {
				// The indicator is cleared before the result code is checked, so a failed request
				// does not leave it spinning.
				if (1 == pageNo) {
					refreshLayout.setRefreshing(false);
				} else {
					refreshLayout.setLoading(false);
				}
				if (result.code == 1) {
					List<Item> list = (List) result.data;
					if (1 == pageNo) {
						adapter.setList(list);
					} else {
						adapter.addList(list);
					}
					// page is updated only on success, keeping it as the last page actually shown.
					page = pageNo;
					// A full page of 16 means more may follow; a shorter page, say 9 items, turns
					// load-more off. A last page of exactly 16 costs one more request, which then
					// comes back short.
					refreshLayout.setLoadMore(list
							.size() == 16);
				}
			}
		});
	}

	/**
	 * Renders each category as an image plus its name; the inherited list is filled by setList in
	 * requestBanner's callback.
	 */
	public class SimpleGridViewAdapter extends BaseAdapter<Cls> {

		public SimpleGridViewAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled row view is reused, and only a new one is inflated, when the grid has
			// none to offer.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.item_gv_module, null);
			}

			ImageView imgView = ViewHolder.getViewID(v, R.id.imgView);
			TextView textView = ViewHolder.getViewID(v, R.id.textView);

			Cls cls = list.get(position);

			ImageLoader.getInstance().displayImage(cls.pic, imgView, EcallApp.defaultOptions);
			textView.setText(cls.name);

			return v;
		}
	}

	private void requestOrder() {
		Map<String, String> maps = new HashMap<String, String>();
		// The order request sends an empty parameter map.
		HttpUtils.post("/tbk/order", maps, new HttpCallBackListener<EcallOrder>() {

			@Override
			public void onBack(HttpResult<EcallOrder> result) {
				if (result.code == 1) {
					List<EcallOrder> list = (List) result.data;
					for (EcallOrder item : list) {
						// Status is compared as the string "0"; one such order is enough to show
						// the dot, so the loop stops at the first match.
						if ("0".equals(item.getStatus())) {
							// 显示红点
							icon_unread.setVisibility(View.VISIBLE);
							// The flag is saved so a later onResume can show the dot straight
							// away.
							PrefersUtil.getSingle().setValue("tbk_order_red", true);
							break;
						}
					}
				}
			}
		});
	}
}
