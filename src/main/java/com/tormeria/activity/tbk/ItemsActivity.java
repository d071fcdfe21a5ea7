/*
 * Shows a paged, sortable list of search results for the text passed in the "q" extra, and opens
 * an item's detail screen when a row is tapped. Pull-down refresh, load-more and the three sort
 * headers all go through requestData, which posts the query together with the shared sortKey and
 * sortDirection fields. Page 1 replaces the adapter's list and later pages are appended to it. The
 * page field and the load-more switch are updated only when the server answers with code 1.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;
    /**
     * Number of the last page that loaded with code 1; load-more asks for page + 1, so after a
     * failed response the same page is asked for again.
     */
    private int page;

    /**
     * Search text from the "q" extra, sent as the "q" parameter exactly as received, even when it
     * is empty and the toolbar shows the fallback title.
     */
    private String q;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        q = getIntent().getStringExtra("q");
        if (!TextUtils.isEmpty(q)) {
            setToolbarTitle(q);
        } else {
            setToolbarTitle("搜索结果");
        }


        // setCompoundDrawables draws a drawable only within its bounds, so both arrows are sized
        // to their minimum dimensions once here before any sort header uses them.
        drawable_red = ContextCompat.getDrawable(context, R.drawable.tbk_sort_red_selector);
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());
        drawable_gray = ContextCompat.getDrawable(context, R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());


        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);
        //支持下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads page 1 with the current sort, so the adapter's list is
                // replaced rather than extended.
                requestData(1);
            }
        });
        //支持加载更多
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                requestData(page + 1);
            }
        });
        adapter = new TbkItemAdapter(context);
        listView.setAdapter(adapter);
        // The first load runs with the field defaults, sortKey "quan" and sortDirection "1".
        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an adapter index; the detail screen receives
                // both the item's NUM_IID and its ID.
                Item item = adapter.getItem(position);
                Intent intent = new Intent(context, ItemActivity.class);
                intent.putExtra("NUM_IID", item.getNumIid());
                intent.putExtra("ID", item.getId());
                startActivity(intent);
            }
        });


        // The three boxes act as one choice group: each header handler marks its own box red and
        // resets the other two to gray and unchecked.
        final CheckBox quanCheck = (CheckBox) findViewById(R.id.quanCheck);
        final CheckBox volumeCheckBox = (CheckBox) findViewById(R.id.volumeCheckBox);
        final CheckBox couponPriceCheck = (CheckBox) findViewById(R.id.couponPriceCheck);

        findViewById(R.id.quanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active sort flips its box, and with it the direction. Tapping
                // another sort starts it unchecked. From sortKey "quan", a first tap on volume
                // gives checked false and direction "1"; a second tap gives checked true and direction "2".
                boolean checked = sortKey.equals("quan") ? !quanCheck.isChecked() : false;
                sortDirection = checked ? "2" : "1";
                sortKey = "quan";
                // requestData reads the fields that were just set, so the request already carries
                // the new sort even though the boxes change afterwards; checked was read from the
                // box before it is changed.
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

        findViewById(R.id.volumeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as the quan header: starting from sortKey "volume" with the box
                // unchecked, a tap gives checked true and direction "2", and the next tap gives
                // false and "1".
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

        findViewById(R.id.couponPriceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for couponPrice; switching here from any other key always starts at
                // direction "1" with the box unchecked.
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
     * Sort state shared by the three header handlers and requestData; direction "2" is used only
     * while the active header's box is checked.
     */
    String sortKey = "quan";
    String sortDirection = "1";
    /**
     * Also the test for more pages: 16 rows back means another page may exist, while 10 rows ends
     * load-more.
     */
    private static final int PAGE_SIZE = 16;

    Drawable drawable_red, drawable_gray;

    /**
     * 获取列表数据
     */
    private void requestData(final int pageNo) {
        // The spinner is shown for every request, including load-more and sort changes.
        refreshLayout.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("q", q);
        map.put("sortKey", sortKey);
        map.put("sortDirection", sortDirection);
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        map.put("pageNo", String.valueOf(pageNo));
        HttpUtils.post("/tbk/search/items", map, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                // Both indicators are cleared before the code is checked, so a failed request does
                // not leave a spinner running.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.code == 1) {
                    List<Item> list = (List<Item>) result.data;
                    // Page 1 replaces the list, whether it comes from the first load, a refresh or
                    // a sort change; any other page is appended.
                    if (1 == pageNo) {
                        adapter.setList(list);
                    } else {
                        adapter.addList(list);
                    }
                    // page moves only on success, and load-more stays on only while a full page of
                    // PAGE_SIZE rows arrives, for example 16 rows turn it on and 7 rows turn it
                    // off.
                    page = pageNo;//最新页数
                    //还能加载更多
                    refreshLayout.setLoadMore(list.size() == PAGE_SIZE);
                }
            }
        });

    }
}
