/*
 * Lists the user's redeemed orders fetched from /tbk/order and lets the user act on them. Tapping
 * a row redeems that order and opens the returned link in the Alibc trade SDK. Long-pressing a row
 * opens a context menu that changes the order's status. Each request shows a progress dialog that
 * its callback cancels, and a successful status change reloads the list. After each load, a
 * preference flag records whether any order still has status "0". The toolbar's two menu items
 * open the SDK's cart and orders pages.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.bean.AlimamaItemLink;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.StringUtil;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity {

    /**
     * Both the swipe-refresh and the load-more indicators on this layout are reset in every
     * requestData callback.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_order);
        Toolbar toolbar = setToolbarTitle("兑换订单");
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);

        // The spinner is shown right away because requestData runs at the end of onCreate, and its
        // callback turns the spinner off.
        refreshLayout.setRefreshing(true);
        // Pull-to-refresh reloads the whole list, since requestData sends no paging parameters.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        adapter = new TbkOrderAdapter(context);
        listView.setAdapter(adapter);
        // Registering the list makes a long-press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);
        requestData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order id is sent as a string to conversion, which redeems that order and
                // opens its link.
                EcallOrder item = adapter.getItem(position);
                conversion(String.valueOf(item.getId()));
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // menu_item1 opens the cart and menu_item2 opens the orders page, both as H5
                // pages. Any other id does nothing but is still reported as consumed.
                if (menuItem.getItemId() == R.id.menu_item1) {
                    AlibcTrade.show(context, new AlibcMyCartsPage(), new AlibcShowParams(OpenType.H5, false), null, null,
                            new DemoTradeCallback());
                } else if (menuItem.getItemId() == R.id.menu_item2) {
                    AlibcTrade.show(context, new AlibcMyOrdersPage(0, true), new AlibcShowParams(OpenType.H5, false),
                            null, null, new DemoTradeCallback());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids 1 and 2 are matched in onContextItemSelected and sent unchanged as the new
        // status value to updateStatus.
        menu.add(1, 1, 1, "已购");
        menu.add(1, 2, 2, "删除");
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context-menu info's position is the long-pressed row's index in the adapter, and it
        // is used to pick the order.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        EcallOrder order = adapter.getItem(position);
        switch (item.getItemId()) {
            case 1:
                updateStatus(String.valueOf(order.getId()), "1");
                break;

            case 2:
                updateStatus(String.valueOf(order.getId()), "2");
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Posts an empty parameter map. On code 1 the adapter's list is replaced wholesale and
     * load-more is switched off, because the full list comes in one response. Any other code only
     * stops the indicators, keeps the old list and shows no message.
     */
    private void requestData() {
        showProgressDialog("加载中...");
        Map<String, String> map = new HashMap<>();
        String url = "/tbk/order";
        HttpUtils.post(url, map, new HttpCallBackListener<EcallOrder>() {
            @Override
            public void onBack(HttpResult<EcallOrder> httpResult) {
                cancelProgressDialog();
                // Both indicators are cleared before the code check, so a failed load also stops
                // the spinners.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (httpResult.code == 1) {
                    List<EcallOrder> list = (List) httpResult.data;
                    adapter.setList(list);
                    refreshLayout.setLoadMore(false);
                    // The flag becomes true as soon as one order has status "0". For example,
                    // statuses "1","0","2" stop the loop at the second order and give true, while
                    // an empty list gives false.
                    boolean mark = false;
                    for (EcallOrder order : list) {
                        if ("0".equals(order.getStatus())) {
                            mark = true;
                            break;
                        }
                    }
                    PrefersUtil.getSingle().setValue("tbk_order_red", mark);

                }
            }
        });
    }


    /**
     * Posts the order id. On success, falls back from an empty coupon link to the click URL, then
     * opens that page natively with the app's taoke parameters. On failure it shows the server's
     * message.
     */
    private void conversion(String id) {
        showProgressDialog("兑换中...");
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        String url = "/tbk/order/conversion";
        HttpUtils.post(url, map, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> httpResult) {
                cancelProgressDialog();
                if (httpResult.code == 1) {
                    ToastUtil.show("兑换成功");
                    AlimamaItemLink link = httpResult.data;
                    // Example: couponLink "" with clickUrl set means the click URL is stored as
                    // the coupon link and opened.
                    if (StringUtil.isEmpty(link.getCouponLink())) {
                        link.setCouponLink(link.getClickUrl());
                    }
                    AlibcTrade.show(context, new AlibcPage(link.getCouponLink()), new AlibcShowParams(OpenType.Native, false), EcallApp.buildAlibcTaokeParams(), null, new DemoTradeCallback());

                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }


    /**
     * Posts orderId and the new status. On success the list is reloaded through requestData, so
     * the row text and the stored "tbk_order_red" flag are recomputed from the server's data.
     */
    private void updateStatus(String id, String status) {
        showProgressDialog("...");
        Map<String, String> map = new HashMap<>();
        map.put("orderId", id);
        map.put("status", status);
        String url = "/tbk/order/updateStatus";
        HttpUtils.post(url, map, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> httpResult) {
                cancelProgressDialog();
                if (httpResult.code == 1) {
                    ToastUtil.show("操作成功");
                    requestData();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }


    /**
     * Each row shows the order's title, price, deducted amount, fee amount, coupon price and
     * picture. The status text is "..." for status "0" and the purchased label for every other
     * value, including "2".
     */
    private class TbkOrderAdapter extends BaseAdapter<EcallOrder> {

        public TbkOrderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated with no parent only when there
            // is none to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tbk_order, null);
            }
            ImageView itemPic = ViewHolder.getViewID(convertView, R.id.itemPic);
            TextView quan = ViewHolder.getViewID(convertView, R.id.quan);
            TextView price = ViewHolder.getViewID(convertView, R.id.price);
            TextView ecallEduction = ViewHolder.getViewID(convertView, R.id.ecallEduction);
            TextView title = ViewHolder.getViewID(convertView, R.id.title);
            TextView couponPrice = ViewHolder.getViewID(convertView, R.id.couponPrice);
            TextView status = ViewHolder.getViewID(convertView, R.id.status);
            EcallOrder item = getItem(position);
            title.setText(item.getTitle());
            price.setText("淘宝价：" + item.getPrice());
            quan.setText("已抵扣：" + item.getQuan() + "元");
            ecallEduction.setText("话费：" + item.getEcallEduction() + "元");
            if ("0".equals(item.getStatus())) {
                status.setText("...");
            } else {
                status.setText("已购");
            }
            couponPrice.setText(item.getCouponPrice());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.shopOption);
            return convertView;
        }
    }


    /**
     * A successful trade only logs the result type's name. A failure shows a toast with the SDK's
     * code and message, using the application context.
     */
    private class DemoTradeCallback implements AlibcTradeCallback {

        @Override
        public void onTradeSuccess(AlibcTradeResult tradeResult) {
            Log.d("name = " + tradeResult.resultType.name());

        }

        @Override
        public void onFailure(int code, String msg) {
            Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        // The trade SDK is torn down before the base class's onDestroy runs.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
}
