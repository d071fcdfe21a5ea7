/*
 * Shows a paged list of sales downline users and lets the user drill down up to three levels.
 * queueList works as a stack of user ids, and its last id is the userId sent to /api/sale/upper.
 * Pull-to-refresh reloads page 1 and load-more asks for the next page. Tapping "查看下级" on a row
 * pushes that row's id and reloads, and back pops one id and reloads. The toolbar title always
 * shows the current stack depth.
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

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.activity.sales.bean.SaleUser;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.StringUtil;
import com.tormeria.util.TimeUtil;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySalesLowerActivity extends BaseActivity {
    private ListViewAdapter adapter;
    private ListView listView;
    /**
     * Last page loaded successfully; it changes only when a response has code 1, so a failed
     * load-more asks for the same page number again.
     */
    private int page;
    private RefreshLayout refreshLayout;
    /**
     * Stack of user ids whose downline is being shown; its size is the depth in the title and is
     * capped at three by the row button.
     */
    private List<String> queueList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_log);

        // Seeds the stack with the logged-in user's id, so the first request lists their own
        // downline and onBackPressed never pops below one entry.
        queueList.add(UserDataCache.getInstance().getUserInfo().user.id);
        setToolbarTitle("我的" + queueList.size() + "层下级");
        // Per-level agent counts come from a JSON string stored under "saleUser"; when it is empty
        // the labels keep their layout text.
        String saleUserJson = PrefersUtil.getSingle().getStrValue("saleUser");
        if (!StringUtil.isEmpty(saleUserJson)) {
            SaleUser saleUser = JSON.parseObject(saleUserJson, SaleUser.class);
            ((TextView) findViewById(R.id.level1)).setText("一级代理(" + saleUser.levelRate1Number + ")");
            ((TextView) findViewById(R.id.level2)).setText("二级代理(" + saleUser.levelRate2Number + ")");
            ((TextView) findViewById(R.id.level3)).setText("三级代理(" + saleUser.levelRate3Number + ")");
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);
        // Shows the spinner for the initial load; onBack clears both the refreshing and loading
        // states.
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
                // Asks for the page after the last loaded one; for example, after page 2 has
                // loaded this requests page 3.
                requestData(page + 1);
            }
        });
        adapter = new ListViewAdapter(context);
        listView.setAdapter(adapter);
        // Runs after the adapter is attached because the callback writes rows into it.
        requestData(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a row opens that user's profile, passing imId as "username".
                SalesLogInfo info = adapter.getItem(position);
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("username", info.imId);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads one page of 14 rows for whichever user is on top of the stack; 14 must match the
     * full-page check in the callback.
     */
    private void requestData(final int pageIndex){
        Map<String, String> map = new HashMap<>();
        map.put("userId", queueList.get(queueList.size() - 1));
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        map.put("pageSize", String.valueOf(14));
        map.put("page", String.valueOf(pageIndex));

        HttpRequest.getInstance().post("/api/sale/upper", map, new HttpCallBackListener<SalesLogInfo>() {
            @Override
            public void onBack(HttpResult<SalesLogInfo> httpResult) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (httpResult.code == 1){
                    List<SalesLogInfo> list = (List) httpResult.data;
                    // Page 1 replaces the rows, which covers refresh and level changes; later
                    // pages append.
                    if (1 == pageIndex){
                        adapter.setList(list);
                    }else{
                        adapter.addList(list);
                    }
                    page = pageIndex;
                    // A full page of 14 rows suggests more may follow, so load-more stays enabled;
                    // 9 rows would disable it.
                    refreshLayout.setLoadMore(list.size() == 14);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pops one level instead of leaving: stack [me, A] becomes [me], page 1 reloads and the
        // title reads "我的1层下级"; with only one entry the activity closes normally.
        if (this.queueList.size() > 1) {
            this.queueList.remove(queueList.size() - 1);
            requestData(1);
            setToolbarTitle("我的" + queueList.size() + "层下级");
        } else {
            super.onBackPressed();
        }
    }

    private class ListViewAdapter extends BaseAdapter<SalesLogInfo> {
        /**
         * Date-only pattern used to shorten the join time for display.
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
            ImageView avatar = ViewHolder.getViewID(convertView, R.id.avatar);
            TextView name = ViewHolder.getViewID(convertView, R.id.name);
            TextView vipRank = ViewHolder.getViewID(convertView, R.id.vip_rank);
            TextView textViewTime = ViewHolder.getViewID(convertView, R.id.time);
            TextView earningsRank = ViewHolder.getViewID(convertView, R.id.earnings_rank);

            earningsRank.setVisibility(View.GONE);
            final TextView earningsMoney = ViewHolder.getViewID(convertView, R.id.earnings_money);
            final SalesLogInfo info = list.get(position);

            // joinSaleTime is parsed with the full "yyyy-MM-dd HH:mm:ss" pattern and shown with
            // only the date part.
            String time = TimeUtil.getTime(TimeUtil.stringToLong(info.joinSaleTime, "yyyy-MM-dd HH:mm:ss"), FORMAT);
            ImageLoader.getInstance().displayImage(info.avatar, avatar, EcallApp.avatarOption);
            name.setText(info.nick);
            vipRank.setText(info.rankName);
            textViewTime.setText(time);
            earningsMoney.setText("查看下级");
            earningsMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Depth limit: starting from [me], two taps give size 3, and any further tap
                    // only shows this toast.
                    if (queueList.size() >= 3) {
                        ToastUtil.show("当前只能查看三层下级");
                        return;
                    }
                    // Pushes this row's user and reloads page 1, so their downline replaces the
                    // current list.
                    queueList.add(info.id);
                    requestData(1);
                    setToolbarTitle("我的" + queueList.size() + "层下级");
                }
            });
            return convertView;
        }
    }

    /**
     * Row model filled from the response data; this screen reads only id, imId, avatar, nick,
     * rankName and joinSaleTime.
     */
    public static class SalesLogInfo{
        public String agentId;//二维码id
        public String id;//自己id
        public String oemId;
        public String nick;
        public String userName;
        public String isBinded;//是否绑定过手机号码
        public String phone;
        public String upperId;
        public String imId;
        public String avatar;
        public String rank;
        public String rankName;
        public String balance;// 余额
        public String totalRevenue;//总收入
        public String joinSaleTime;//成为代理时间
        public String withdrawing;//正在提现
        public String withdrawed;//已经提现

        public String levelRate1Number;
        public String levelRate2Number;
        public String levelRate3Number;
    }
}
