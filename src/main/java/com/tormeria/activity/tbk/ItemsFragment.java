/*
 * Shows a paged, sortable list of items for the cid and mid given to newInstance, and opens an
 * item's detail screen when a row is tapped. newInstance stores both values in the arguments,
 * onCreateView reads them back, and onViewCreated wires the list, refresh, load-more and the three
 * sort headers. Every load goes through requestData, which posts cid, mid and the shared sortKey
 * and sortDirection fields to "/tbk/items". Page 1 replaces the adapter's contents and later pages
 * are appended. The page counter and the load-more switch change only when the response code is 1.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;
    /**
     * Last page that came back with code 1; load-more requests page + 1, so a failed page is
     * simply asked for again.
     */
    private int page;

    /**
     * Filled from the arguments in onCreateView and passed to the server unchanged, including null
     * when an argument is absent.
     */
    private String cid, mid;

    /**
     * Create a new instance of ItemsFragment that will be initialized
     * with the given arguments.
     */
    public static ItemsFragment newInstance(String cid, String mid) {
        // The values travel in the arguments Bundle that onCreateView reads; a fragment created
        // without this factory has no arguments, and getArguments() then returns null there.
        ItemsFragment f = new ItemsFragment();
        Bundle args = new Bundle();
        args.putString("cid", cid);
        args.putString("mid", mid);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context has to be set here, because onViewCreated, which runs after this method, uses it
        // for drawables, colors, the adapter and intents.
        context = getActivity();
        //获取参数
        cid = getArguments().getString("cid");
        mid = getArguments().getString("mid");
        // With a null parent, the root layout's parameters are not taken from the container.
        return inflater.inflate(R.layout.fragment_items, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // setCompoundDrawables uses the drawable's bounds, so each arrow gets its minimum size
        // once here; without this the arrows would not be drawn at a usable size.
        drawable_red = ContextCompat.getDrawable(context, R.drawable.tbk_sort_red_selector);
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());
        drawable_gray = ContextCompat.getDrawable(context, R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());


        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (ListView) view.findViewById(R.id.listView);
        //支持下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 under the current sort and replaces the list.
                requestData(1);
            }
        });
        //支持加载更多
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more continues from the last page that succeeded.
                requestData(page + 1);
            }
        });
        adapter = new TbkItemAdapter(context);
        listView.setAdapter(adapter);
        // The first request uses the field defaults, sortKey "quan" and direction "1".
        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly; both the NUM_IID and the ID of the
                // item go to the detail screen.
                Item item = adapter.getItem(position);
                Intent intent = new Intent(context, ItemActivity.class);
                intent.putExtra("NUM_IID", item.getNumIid());
                intent.putExtra("ID", item.getId());
                startActivity(intent);
            }
        });


        // Only one of these boxes is active at a time: each header handler colors its own box red
        // and resets the other two to gray and unchecked.
        final CheckBox quanCheck = (CheckBox) view.findViewById(R.id.quanCheck);
        final CheckBox volumeCheckBox = (CheckBox) view.findViewById(R.id.volumeCheckBox);
        final CheckBox couponPriceCheck = (CheckBox) view.findViewById(R.id.couponPriceCheck);

        view.findViewById(R.id.quanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap on the active header flips its box and so its direction; coming
                // from another key, for example "volume", the first tap on quan gives unchecked
                // and "1".
                boolean checked = sortKey.equals("quan") ? !quanCheck.isChecked() : false;
                sortDirection = checked ? "2" : "1";
                sortKey = "quan";
                // The fields are set before this call, so page 1 is fetched with the new sort; the
                // box states are updated after it.
                requestData(1);
                quanCheck.setChecked(checked);
                quanCheck.setCompoundDrawables(null, null, drawable_red, null);
                quanCheck.setTextColor(ContextCompat.getColor(context, R.color.red));
                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null, null, drawable_gray, null);
                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null, null, drawable_gray, null);
            }
        });

        view.findViewById(R.id.volumeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume follows the same rule: with sortKey already "volume" and its box
                // unchecked, a tap gives checked true and direction "2".
                boolean checked = sortKey.equals("volume") ? !volumeCheckBox.isChecked() : false;
                sortDirection = checked ? "2" : "1";
                sortKey = "volume";
                requestData(1);
                volumeCheckBox.setChecked(checked);
                volumeCheckBox.setCompoundDrawables(null, null, drawable_red, null);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.red));
                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                quanCheck.setCompoundDrawables(null, null, drawable_gray, null);
                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null, null, drawable_gray, null);
            }
        });

        view.findViewById(R.id.couponPriceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CouponPrice follows the same rule; with its box checked, a repeat tap gives
                // unchecked and "1".
                boolean checked = sortKey.equals("couponPrice") ? !couponPriceCheck.isChecked() : false;
                sortDirection = checked ? "2" : "1";
                sortKey = "couponPrice";
                requestData(1);
                couponPriceCheck.setChecked(checked);
                couponPriceCheck.setCompoundDrawables(null, null, drawable_red, null);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context, R.color.red));
                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null, null, drawable_gray, null);
                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                quanCheck.setCompoundDrawables(null, null, drawable_gray, null);
            }
        });

    }

    /**
     * Sort state read by requestData and written only by the three header handlers.
     */
    String sortKey = "quan";
    String sortDirection = "1";
    /**
     * Rows per request, and also the test for whether load-more stays on.
     */
    private static final int PAGE_SIZE = 16;

    Drawable drawable_red, drawable_gray;

    /**
     * 获取列表数据
     */
    private void requestData(final int pageNo) {
        // The spinner is shown for every load, including load-more and sort changes.
        refreshLayout.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("sortKey", sortKey);
        map.put("sortDirection", sortDirection);
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        map.put("pageNo", String.valueOf(pageNo));
        HttpUtils.post("/tbk/items", map, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                // Both the refresh and the load indicators are cleared before the code check, so
                // they stop even when a request fails.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.code == 1) {
                    List<Item> list = (List<Item>) result.data;
                    // Page 1, from the first load, a refresh or a sort change, replaces the list;
                    // any other page is appended.
                    if (1 == pageNo) {
                        adapter.setList(list);
                    } else {
                        adapter.addList(list);
                    }
                    // For example, 16 rows keep load-more on and 5 rows turn it off; a response
                    // with another code leaves page and load-more unchanged.
                    page = pageNo;//最新页数
                    //还能加载更多
                    refreshLayout.setLoadMore(list.size() == PAGE_SIZE);
                }
            }
        });

    }
}
