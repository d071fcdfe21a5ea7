/*
 * Lets the user enter a WeChat account and its verified real name, then sends them to the server
 * as a card record of type 微信. When the starting intent carries a FxBankInfo under "info", the
 * fields are prefilled and the submit goes to the update endpoint with that record's id; otherwise
 * a new card is added. The click handler checks both fields before any request is made, and a
 * successful reply closes the screen.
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

/**
 * 微信 添加修改页面
 */
public class WeixinEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_weixin_account;
    private EditText et_real_name;
    /**
     * Record being edited, or null when adding. Whether it is set decides both the prefill in
     * onCreate and which endpoint submitBankData posts to.
     */
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_edit);
        setToolbarTitle("添加微信账号");
        et_weixin_account = (EditText) findViewById(R.id.et_alipay_account);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        findViewById(R.id.submit).setOnClickListener(this);
        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            // cardNo holds the account and cardPossessor the name, the same keys that
            // submitBankData sends back.
            et_weixin_account.setText(info.cardNo);
            et_real_name.setText(info.cardPossessor);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                String weixinAccount = et_weixin_account.getText().toString();
                String weixinName = et_real_name.getText().toString();
                // Each empty field shows its own toast and breaks out of the switch, so no request
                // is sent until both are filled.
                if (TextUtils.isEmpty(weixinAccount)) {
                    ToastUtil.show("请填写微信账号。");
                    break;
                }
                if (TextUtils.isEmpty(weixinName)) {
                    ToastUtil.show("请填写微信账号认证姓名。");
                    break;
                }
                submitBankData(weixinAccount, weixinName, null);
                break;
        }
    }

    /**
     * 更新账户数据
     */
    private void submitBankData(String weixinAccount, String weixinName, String bankAddr) {
        // The dialog opened here is closed in the callback on both success and failure.
        showProgressDialog("请求数据中...");
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        ps.put("cardPossessor", weixinName);
        ps.put("cardNo", weixinAccount);
        ps.put("cardType", "微信");
        String url = "/api/card/add";
        // With info set, the target becomes "/api/card/update" and cardId identifies the record to
        // change; otherwise "/api/card/add" creates a new one from the same fields.
        if (info != null) {
            ps.put("cardId", info.id);
            url = "/api/card/update";
        }
        HttpRequest.getInstance().post(url, ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                cancelProgressDialog();
                // Code 1 means success. Any other code shows the server's msg and keeps the form
                // open for another try.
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
