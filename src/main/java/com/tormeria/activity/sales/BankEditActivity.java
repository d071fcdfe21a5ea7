/*
 * Collects a bank card number, holder name, bank name and branch, checks them, and posts them to
 * the card service as a bank-card record. A FxBankInfo passed under "info" prefills all four
 * fields and turns submit into an update of that card id instead of an add. The screen closes only
 * after the server answers with code 1; any other answer shows the server's message.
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

public class BankEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText bankCardNumberEdit;
    private EditText bankUserNameEdit;
    private EditText bankNameEdit;
    private EditText branchBankEdit;
    /**
     * Null means add mode; non-null holds the card being edited.
     */
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_edit);
        setToolbarTitle("添加银行卡");
        bankCardNumberEdit = (EditText) findViewById(R.id.et_bank_num);
        bankUserNameEdit = (EditText) findViewById(R.id.et_bank_username);
        bankNameEdit = (EditText) findViewById(R.id.et_bank);
        branchBankEdit = (EditText) findViewById(R.id.et_branch_bank);

        findViewById(R.id.submit).setOnClickListener(this);
        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            bankCardNumberEdit.setText(info.cardNo);
            bankUserNameEdit.setText(info.cardPossessor);
            bankNameEdit.setText(info.cardBank);
            branchBankEdit.setText(info.cardAddr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String bankCardNumber = bankCardNumberEdit.getText().toString();
                String cardUserName = bankUserNameEdit.getText().toString();
                String bankName = bankNameEdit.getText().toString();
                String branchBank = branchBankEdit.getText().toString();
                // Checks run in order, and the first failure shows its toast and stops: card
                // number present, card number format, holder name, bank name. The branch field is
                // never checked and may be sent empty.
                if (TextUtils.isEmpty(bankCardNumber)) {
                    ToastUtil.show("请填写银行卡卡号。");
                    return;
                }
                // The pattern accepts exactly 16 or exactly 19 digits. A 16-digit number passes,
                // 17 or 18 digits fail, and any space or dash fails.
                if (!bankCardNumber.matches("^(\\d{16}|\\d{19})$")) {
                    ToastUtil.show("请填写(16或19)位的银行卡卡号。");
                    return;
                }
                if (TextUtils.isEmpty(cardUserName)) {
                    ToastUtil.show("请填写银行卡姓名。");
                    return;
                }
                if (TextUtils.isEmpty(bankName)) {
                    ToastUtil.show("请填写开户行地址。");
                    return;
                }
                submitBankData(bankCardNumber, cardUserName, bankName, branchBank);
                break;
        }
    }

    private void submitBankData(String bankCardNumber, String cardUserName, String bankName, String branchBank) {
        showProgressDialog("请求数据中...");

        // userId and the MD5 password from UserDataCache identify the caller. The card fields
        // follow, with cardType fixed to the bank-card label.
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("userPassword", UserDataCache.getInstance().getMD5Password());
        ps.put("cardPossessor", cardUserName);
        ps.put("cardNo", bankCardNumber);
        ps.put("cardBank", bankName);
        ps.put("cardAddr", branchBank);
        ps.put("cardType", "银行卡");

        // Edit mode adds cardId and switches to the update endpoint; everything else is sent as
        // for an add.
        String url = "/api/card/add";
        if (info != null) {
            ps.put("cardId", info.id);
            url = "/api/card/update";
        }

        HttpRequest.getInstance().post(url, ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                // Dismissed before the result is checked, so the dialog closes whether the reply
                // succeeds or fails.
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
