/*
 * Shows the distribution centre: the user's sales summary plus a grid of six shortcuts. onCreate
 * binds the header views and builds the fixed Feature list for SimpleGridViewAdapter. It then maps
 * grid positions to screens and loads the summary once from /api/sale/info. The response fills the
 * header and is also saved as JSON under the "saleUser" preference. The recharge and withdraw
 * buttons share onClick; recharge and the reward plan open WebViewActivity with URLs built from
 * the API domain, the app id and user data.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.sales.bean.SaleUser;
import com.tormeria.activity.view.MyGridView;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout llUserProfile;    // 基本资料
    private ImageView avatarIV;            //头像
    private TextView nameTV;        //我的昵称
    private TextView rankTV;        //用户等级
    private TextView balanceTV;        //可提现金额

    private TextView income;            //累计收益
    private TextView canCarry;    //可提现
    private TextView lowAgent;        //下级代理
    private TextView myQrcode;
    private MyGridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        setToolbarTitle("分销中心");

        llUserProfile = (RelativeLayout) findViewById(R.id.ll_user_profile);
        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        rankTV = (TextView) findViewById(R.id.text);
        balanceTV = (TextView) findViewById(R.id.balanceTV);

        myQrcode = (TextView) findViewById(R.id.myQrcode);
        income = (TextView) findViewById(R.id.Income);
        canCarry = (TextView) findViewById(R.id.canCarry);
        lowAgent = (TextView) findViewById(R.id.lowAgent);

        // Both buttons route to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.advance).setOnClickListener(this);

        gridView = (MyGridView) findViewById(R.id.gridView);
        // The order of this list is tied to the click switch below: position 0 opens the card
        // screen and 5 the reward plan, so inserting or moving an entry means renumbering those
        // cases.
        List<Feature> features = new ArrayList<>();
        features.add(new Feature(R.drawable.sale_card,"银行卡管理"));
        features.add(new Feature(R.drawable.sale_income_withdrawal,"收益流水"));
        features.add(new Feature(R.drawable.sale_account_flow,"提现记录"));
        features.add(new Feature(R.drawable.sale_agent,"我的团队"));
        features.add(new Feature(R.drawable.sale_extension,"我要推广"));
        features.add(new Feature(R.drawable.sale_distribution,"奖励方案"));

        SimpleGridViewAdapter simpleGridViewAdapter = new SimpleGridViewAdapter(context, features);
        gridView.setAdapter(simpleGridViewAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // intent is declared in case 0 and only assigned in the later cases; Java scopes
                // it over the whole switch, so removing case 0 stops the other cases from
                // compiling.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, RecomdSetActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(context, SalesLogActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, WithdrawalLogActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, MySalesLowerActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, FxShareActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", "奖励方案");
                        // The reward-plan URL is the domain + "/app/" + appId + "/sales/" + user
                        // id; for example, app id 7 and user id 42 give <domain>/app/7/sales/42.
                        intent.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/" + AppInfoUtil.getInstance().getAppId() + "/sales/" + UserDataCache.getInstance().getUserInfo().user.id );
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // The summary is loaded only here, not in onResume, so the header keeps its values after
        // returning from a shortcut until the activity is created again.
        requestData();

    }

    /**
     * One grid cell: img holds a drawable resource id and text its label.
     */
    public static class Feature {
        public int img;// 图片
        public String text;// 文本

        public String type;
        public String url;

        public Feature(int img, String text) {
            this.img = img;
            this.text = text;
        }
    }

    /**
     * Grid adapter over the fixed Feature list. Each cell shows the feature's drawable and label,
     * reusing a recycled cell view when one is passed in.
     */
    public class SimpleGridViewAdapter extends BaseAdapter<Feature> {

        public SimpleGridViewAdapter(Context context, List<Feature> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sale, null);
            }
            ImageView imgView = (ImageView) ViewHolder.getViewID(convertView, R.id.imgView);
            TextView textView = (TextView) ViewHolder.getViewID(convertView, R.id.textView);

            Feature feature = list.get(position);

            imgView.setImageResource(feature.img);
            textView.setText(feature.text);
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Recharge opens a web page at "/app/sale/recharge/<appId>/<phone>" under the API domain,
        // using the cached user's phone; the withdraw button opens WithdrawalActivity directly.
        switch (v.getId()) {
            case R.id.recharge:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "分销充值");
                intent.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/sale/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone);
                startActivity(intent);
                break;
            case R.id.advance:
                startActivity(new Intent(context, WithdrawalActivity.class));
                break;
        }
    }

    /**
     * Posts the cached user id and MD5 password. On code 1 the SaleUser is stored as JSON in
     * preferences before the views are filled; any other code only shows the server message as a
     * toast.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");

        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/sale/info", ps, new HttpCallBackListener<SaleUser>() {
            @Override
            public void onBack(HttpResult<SaleUser> httpResult) {
                cancelProgressDialog();

                if (httpResult.code == 1) {
                    SaleUser saleUser = httpResult.data;
                    String json = JSON.toJSONString(saleUser);
                    PrefersUtil.getSingle().setValue("saleUser", json);

                    // The avatar loads asynchronously through Universal Image Loader with the
                    // app-wide avatar options.
                    ImageLoader.getInstance().displayImage(saleUser.avatar, avatarIV, EcallApp.avatarOption);
                    nameTV.setText(saleUser.nick);
                    rankTV.setText(saleUser.rankName);
                    income.setText(String.valueOf(saleUser.totalRevenue));
                    canCarry.setText(saleUser.balance + "");
                    // Team size is the sum of the three level counts, wrapped in parentheses so it
                    // is added as numbers before the concatenation: counts 2, 3 and 1 show as
                    // "6个", not "231个".
                    lowAgent.setText((saleUser.levelRate1Number + saleUser.levelRate2Number + saleUser.levelRate3Number) + "个");
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }

}
