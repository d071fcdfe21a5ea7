/*
 * Shows the user's commission totals and leads into withdrawal. requestData fetches
 * "/api/sale/info" in onCreate and again on every onResume, so the figures refresh after returning
 * from the withdrawal or log screens. The withdraw button first asks "/api/card" for the user's
 * cards. It opens MyWithdrawalActivity only when at least one card exists, and otherwise opens
 * RecomdSetActivity to add one. The log button opens WithdrawalLogActivity.
 */
package com.tormeria.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 佣金提现
 */
public class WithdrawalActivity extends BaseActivity {

    /**
     * Last successful sale-info reply. It is replaced on each success and left as it was when a
     * request fails.
     */
    private FxData fxData;
    private TextView totalEarnings;
    private TextView acquireMoney;
    private TextView getBackInMoney;
    private TextView retrievableMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        requestData();
        setToolbarTitle("佣金提现");
        totalEarnings = (TextView) findViewById(R.id.totalEarnings);
        acquireMoney = (TextView) findViewById(R.id.acquireMoney);
        getBackInMoney = (TextView) findViewById(R.id.getBackInMoney);
        retrievableMoney = (TextView) findViewById(R.id.retrievableMoney);
        ((TextView) findViewById(R.id.des)).setText(AppCache.getInstance().getAppConfigInfo().withdrawalDes);

        findViewById(R.id.btWithdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal depends on having a card, so the click starts the card lookup rather
                // than opening the withdrawal screen directly.
                requestBankData();
            }
        });
        findViewById(R.id.btWithdrawalLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WithdrawalLogActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    private void requestBankData() {
        showProgressDialog("请求数据中...");
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        // Only the first page of up to 10 cards is requested, because the callback checks only
        // whether the list is empty.
        ps.put("pageSize", "10");
        ps.put("page", "1");
        HttpRequest.getInstance().post("/api/card", ps, new HttpCallBackListener<RecomdSetActivity.FxBankInfo>() {
            @Override
            public void onBack(HttpResult<RecomdSetActivity.FxBankInfo> httpResult) {
                cancelProgressDialog();
                if (httpResult.code == 1) {
                    // The reply's data is cast to a list of FxBankInfo. A null or empty list is
                    // handled the same way as a failed request.
                    List<RecomdSetActivity.FxBankInfo> list = (List) httpResult.data;
                    if (list == null || list.isEmpty()) {
                        ToastUtil.show("您需要先添加银行卡。");
                        startActivity(new Intent(context, RecomdSetActivity.class));
                    } else {
                        startActivity(new Intent(context, MyWithdrawalActivity.class));
                    }
                } else {
                    // Any non-success code also sends the user to add a card, with the same toast,
                    // instead of showing the server message.
                    ToastUtil.show("您需要先添加银行卡。");
                    startActivity(new Intent(context, RecomdSetActivity.class));
                }
            }
        });
    }

    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/sale/info", ps, new HttpCallBackListener<FxData>() {
            @Override
            public void onBack(HttpResult<FxData> httpResult) {
                cancelProgressDialog();
                // On failure nothing is shown and the four views keep their previous values.
                if (httpResult.code == 1) {
                    fxData = httpResult.data;
                    totalEarnings.setText(fxData.totalRevenue);
                    acquireMoney.setText(fxData.withdrawed);
                    getBackInMoney.setText(fxData.withdrawing);
                    // The balance is embedded in a label: a balance of "12.50" shows as
                    // 剩余可以提现金额（元）12.50. The other three amounts are shown as raw strings.
                    retrievableMoney.setText(String.format("剩余可以提现金额（元）%s", fxData.balance));
                }
            }
        });
    }

    /**
     * Amounts arrive as strings and are displayed without parsing, so their format is whatever the
     * server sends.
     */
    public static class FxData implements Serializable {
        public String totalRevenue;//累计赚钱金额
        public String withdrawed;//累计提现金额
        public String withdrawing;//提现中金额
        public String balance;//剩余可提现金额
        public String id;
        public String nick;
        public String first_paytime;
    }

}
