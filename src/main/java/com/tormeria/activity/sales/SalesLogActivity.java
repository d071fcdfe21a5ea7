/*
 * Shows the user's earnings log as a paged list with pull-to-refresh and load-more.
 * Pull-to-refresh reloads page 1 and replaces the rows; load-more asks for the page after the last
 * one that loaded and appends it. page records the last page that came back successfully, and the
 * size of each response decides whether load-more stays on. Tapping a row opens the profile for
 * that row's imId.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesLogActivity extends BaseActivity {
	
	private RefreshLayout refreshLayout;
	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Last page loaded successfully; it starts at 0 and changes only in a successful callback.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_log);
		setToolbarTitle("收益流水");

		findViewById(R.id.level).setVisibility(View.GONE);
		
		refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
		listView = (ListView) findViewById(R.id.listView);
		
		// The spinner shows from the start to cover the first request below.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(1);
			}
		});
		
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
                // A failed page leaves page unchanged, so the next load asks for the same page
                // again.
                requestData(page + 1);
			}
		});
		
		adapter = new ListViewAdapter(context);
        listView.setAdapter(adapter);
		
		requestData(1);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SalesLogInfo salesLogInfo = adapter.getItem(position);
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("username", salesLogInfo.imId);
                startActivity(intent);
            }
        });
	}
	
	/**
	 * Requests one page of 14 rows. Any response clears both the refresh and load spinners; only
	 * code 1 changes the list, replacing it for page 1 and appending for later pages.
	 */
	private void requestData(final int pageNumber) {
        Map<String, String> map = new HashMap<>();
		map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
		map.put("userPassword", UserDataCache.getInstance().getMD5Password());
		map.put("pageSize", String.valueOf(14));
		map.put("page", String.valueOf(pageNumber));
		HttpRequest.getInstance().post("/api/saleBook", map, new HttpCallBackListener<SalesLogInfo>() {
			@Override
			public void onBack(HttpResult<SalesLogInfo> result) {
				refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
				if (result.code == 1) {
					List<SalesLogInfo> list = (List<SalesLogInfo>) result.data;
					if (1 == pageNumber) {
						adapter.setList(list);
					} else {
						adapter.addList(list);
					}
					page = pageNumber;
                    // A full page of 14 keeps load-more on; a shorter one, for example 9 rows,
                    // turns it off. This 14 must match the pageSize sent above.
                    refreshLayout.setLoadMore(list.size() == 14);
				}
			}
		});
	}
	
	private class ListViewAdapter extends BaseAdapter<SalesLogInfo> {
        /**
         * Date-only pattern used to show the sale day without its time.
         */
        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

		public ListViewAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_log, null);
			}
			
			ImageView avatar = (ImageView) ViewHolder.getViewID(convertView, R.id.avatar);
			TextView name = (TextView) ViewHolder.getViewID(convertView, R.id.name);
			TextView vipRank = (TextView) ViewHolder.getViewID(convertView, R.id.vip_rank);
			TextView textViewTime = (TextView) ViewHolder.getViewID(convertView, R.id.time);
			TextView earningsRank = (TextView) ViewHolder.getViewID(convertView, R.id.earnings_rank);
			TextView earningsMoney = (TextView) ViewHolder.getViewID(convertView, R.id.earnings_money);
			
			SalesLogInfo info = list.get(position);
			// saleTime arrives as "yyyy-MM-dd HH:mm:ss" text; it is parsed to a timestamp and then
			// reformatted with FORMAT, which drops the time of day.
			long time = TimeUtil.stringToLong(info.saleTime, "yyyy-MM-dd HH:mm:ss");
			String dateTime = TimeUtil.getTime(time, FORMAT);
			
			ImageLoader.getInstance().displayImage(info.avatar, avatar, EcallApp.avatarOption);
			name.setText(info.resellerUserNick);
			vipRank.setText("购买 " + info.productName);
			textViewTime.setText(dateTime);
			
			// rank is shown as "获得<rank>级收益", and allotMoney is prefixed with "+" as plain text.
			earningsRank.setText("获得" + info.rank + "级收益");
			earningsMoney.setText("+" + info.allotMoney);
			
			return convertView;
		}
	}
	
	/**
	 * One earnings row as sent by /api/saleBook. The adapter shows resellerUserNick, avatar,
	 * productName, saleTime, rank and allotMoney, and row taps use imId.
	 */
	public static class SalesLogInfo {
		public int id;
		public String saleId;
		public String userId;
		public String userNick;
		public String userPhone;
		public String resellerUserNick;
		public String resellerId;
		public String avatar;
		public String imId;
		public String rank;
		public String allotMoney;
		public String rechargeMoney;
		public String productName;
		public String saleTime;
		public String userRank;
	}
}
