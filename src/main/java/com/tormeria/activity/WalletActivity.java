/*
 * Lists the current user's wallet entries: wallet() posts the user id to /api/wallet, and both the
 * first load in onCreate and every pull-to-refresh call it. The result goes into
 * ItemWalletAdapter, which renders each WalletInfo with an icon chosen by type, the balance, an
 * estimate of call minutes and the expiry date.
 */
package com.tormeria.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ItemWalletAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setToolbarTitle("我的钱包");
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.main_bg, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wallet();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ItemWalletAdapter(context);
        listView.setAdapter(adapter);
        // The spinner is started by hand for the first load, since only a pull gesture starts it
        // by itself.
        swipeRefresh.setRefreshing(true);
        wallet();
    }


    private void wallet() {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        HttpRequest.getInstance().post("/api/wallet", ps, new HttpCallBackListener<WalletInfo>() {

            @Override
            public void onBack(HttpResult<WalletInfo> httpResult) {
                // Stopping the spinner before checking the code means a failed request also ends
                // the refresh.
                swipeRefresh.setRefreshing(false);
                if (httpResult.code == 1) {
                    // The response data is cast to a list of entries.
                    List<WalletInfo> list = (List) httpResult.data;
                    // The empty view is shown for a null or empty list, hidden otherwise, and the
                    // adapter still receives that list.
                    findViewById(R.id.emptyView).setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }

        });
    }

    private class ItemWalletAdapter extends BaseAdapter<WalletInfo> {
        public ItemWalletAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: child views are looked up once when a row is inflated, and the
            // ViewHolder kept in its tag is reused on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(WalletInfo info, ViewHolder holder) {
            int res = R.drawable.ic_free_time;
            // Only the type "充值金额" gets the pay icon; every other type gets the free-time icon.
            if ("充值金额".equals(info.smType)) {
                res = R.drawable.ic_pay_time;
            }
            holder.icon.setImageResource(res);
            holder.title.setText(info.smType);
            holder.money.setText("￥" + info.balance);
            // Minutes are the balance divided by the rate, truncated: a balance of 10 at a rate of
            // 0.15 gives 66.67, shown as "约66分钟"; a rate of zero or less shows "无限制" instead of
            // dividing.
            if (info.smRate > 0f) {
                int time = (int) (info.balance / info.smRate);
                holder.time.setText("约" + time + "分钟");
            } else {
                holder.time.setText("无限制");
            }
            // The expiry is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and formatted back as
            // the date alone, dropping the time of day.
            String expireTime = TimeUtil.getTime(TimeUtil.stringToLong(info.expireTime, "yyyy-MM-dd HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd"));
            holder.expired.setText(expireTime + " 到期");

        }

        /**
         * Holds a row's child views so that getView does not search the layout on each bind.
         */
        protected class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView money;
            private TextView time;
            private TextView expired;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
                money = (TextView) view.findViewById(R.id.money);
                time = (TextView) view.findViewById(R.id.time);
                expired = (TextView) view.findViewById(R.id.expired);
            }
        }


    }

    /**
     * One wallet entry as returned by /api/wallet; the adapter reads smType, balance, smRate and
     * expireTime.
     */
    public static class WalletInfo {

        public int id;
        public String smId;
        public String smType;
        public String smName;
        public int smStartTime;
        public int smEndTime;
        public float smRate;
        public String smCalltypelist;
        public String userId;
        public float balance;
        public String times;
        public String expireTime;
        public String oper;
        public String createTime;
        public String title;

    }
}
