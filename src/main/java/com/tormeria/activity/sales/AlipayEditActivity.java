/*
 * Lets the user enter or edit an Alipay account and its verified real name, then posts them to the
 * card service. When the launching intent carries a FxBankInfo under "info", the fields are
 * prefilled and submit goes to the update endpoint with that card's id; otherwise a new card is
 * added. A progress dialog covers the request, and the activity closes only when the server
 * returns code 1.
 */
package com.tormeria.activity.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AlipayEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_alipay_account;
    private EditText et_real_name;
    /**
     * Null means add mode; non-null means the screen edits this existing card.
     */
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_edit);
        setToolbarTitle("添加支付宝");
        et_alipay_account = (EditText) findViewById(R.id.et_alipay_account);
        et_real_name = (EditText) findViewById(R.id.et_real_name);

        findViewById(R.id.submit).setOnClickListener(this);

        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            et_alipay_account.setText(info.cardNo);
            et_real_name.setText(info.cardPossessor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String alipayAccount = et_alipay_account.getText().toString();
                String alipayName = et_real_name.getText().toString();
                // Both fields only have to be non-empty; the account's format is not checked.
                if (TextUtils.isEmpty(alipayAccount)) {
                    ToastUtil.show("请填写支付宝账号。");
                    return;
                }
                if (TextUtils.isEmpty(alipayName)) {
                    ToastUtil.show("请填写支付宝认证姓名。");
                    return;
                }
                submitBankData(alipayAccount, alipayName, null);
                break;
        }
    }

    private void submitBankData(String alipayAccount, String alipayName, String bankAddr) {
        showProgressDialog("请求数据中...");

        // userId and the MD5 password come from UserDataCache, so getUserInfo().user must be
        // present when submitting.
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        ps.put("cardPossessor", alipayName);
        ps.put("cardNo", alipayAccount);
        ps.put("cardType", "支付宝");

        String url = "/api/card/add";
        // Edit mode adds the card id and switches the endpoint; every other parameter is the same
        // as for an add.
        if (info != null) {
            ps.put("cardId", info.id);
            url = "/api/card/update";
        }

        HttpRequest.getInstance().post(url, ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure. Any code other than 1 shows the server's message and keeps the screen
                // open for another try.
                cancelProgressDialog();
                if (httpResult.code == 1) {
                    ToastUtil.show("添加成功。");
                    finish();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
}
