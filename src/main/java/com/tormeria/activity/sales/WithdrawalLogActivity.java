/*
 * Lists the user's withdrawal requests page by page in a pull-to-refresh list. requestData(n)
 * posts to "/api/withdrawe" with a page size of 14. Page 1 replaces the adapter's list and later
 * pages are appended. page holds the last page that loaded successfully, so pull-down restarts at
 * 1 and load-more asks for page + 1. Load-more stays enabled only while full pages come back, and
 * tapping a row toasts that record's msg.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现记录
 */
public class WithdrawalLogActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private ListViewAdapter adapter;
    /**
     * Last page number loaded with a success code. It starts at 0 and is only set in the callback,
     * so a failed load leaves it unchanged and the next load-more retries the same page.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_log);
        setToolbarTitle("提现记录");
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listFx);
        // The spinner is shown before the first request below, and the callback clears it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // For example, after pages 1 and 2 have loaded, page is 2 and this asks for page
                // 3.
                requestData(page + 1);
            }
        });
        listView.setOnItemClickListener(new MyOnItemClickListener());
        adapter = new ListViewAdapter(context);
        listView.setAdapter(adapter);
        requestData(1);
    }

    private void requestData(final int pageNumber) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        map.put("pageSize", String.valueOf(14));
        map.put("page", String.valueOf(pageNumber));
        HttpRequest.getInstance().post("/api/withdrawe", map, new HttpCallBackListener<WithdrawallogInfo>() {
            @Override
            public void onBack(HttpResult<WithdrawallogInfo> httpResult) {
                // Both the refresh and load indicators are cleared whatever the outcome, so a
                // failed request leaves neither spinning.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (httpResult.code == 1) {
                    List<WithdrawallogInfo> list = (List) httpResult.data;
                    // Page 1 replaces the rows, which also covers pull-to-refresh. Any other page
                    // is appended after the rows already shown.
                    if (1 == pageNumber) {
                        adapter.setList(list);
                    } else {
                        adapter.addList(list);
                    }
                    page = pageNumber;
                    // A short page marks the end: 14 items keep load-more on, while 9 items or a
                    // null list turn it off. With an exact multiple of 14 it stays on, and one
                    // more load is needed to reach the end.
                    refreshLayout.setLoadMore(list != null && list.size() == 14);
                }
            }
        });
    }

    private class ListViewAdapter extends BaseAdapter<WithdrawallogInfo> {
        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

        public ListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView. The four child views are looked up through
            // BaseAdapter.ViewHolder.getViewID on every call and refilled from the record at
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawallog, null);
            }
            TextView textViewTime = (TextView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.tvTime);
            TextView tvBankType = (TextView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.tvBankType);
            TextView tvMoney = (TextView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.tvMoney);
            TextView tvStatus = (TextView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.tvStatus);
            WithdrawallogInfo info = list.get(position);
            textViewTime.setText(info.applyTime);
            tvBankType.setText(info.cardType);
            tvMoney.setText(info.withdrawe);
            tvStatus.setText(info.withdraweStatus);
            return convertView;
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into the adapter's list, so it follows the
            // row order built by setList and addList.
            WithdrawallogInfo info = adapter.getList().get(position);
            ToastUtil.show(info.msg);
        }
    }

    /**
     * One withdrawal request as shown in a row. Every displayed value is a server string and is
     * shown unformatted.
     */
    public static class WithdrawallogInfo {
        public int id;//提现申请记录ID
        public String applyTime;//提交时间
        public String msg;//申请信息
        public String cardType;//银行卡
        public String withdrawe;//提现金额
        public String withdraweStatus;//提现状态
    }

}
