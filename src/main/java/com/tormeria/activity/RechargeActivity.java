/*
 * Collects a phone number, a card number and a card password, checks their lengths locally and
 * posts them to the card recharge endpoint. init fills the phone field from the cached user and
 * wires the pay button. The button's handler runs the checks in order and stops at the first
 * failure with a toast. recharge checks connectivity first and then branches on the result code.
 * Codes 1 and 3 show a dialog that leads to the login screen and closes this one, code 2 passes
 * the parsed response text to LoginActivity.doCheckCode, and any other code only toasts the server
 * message.
 */
package com.tormeria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值点卡界面
 */
public class RechargeActivity extends BaseActivity {

    private EditText _phoneNumber;
    private EditText _cardNumber;
    private EditText _cardPassword;
    private Button btPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycard);
        setToolbarTitle("卡充值");
        init();
    }

    public void init() {
        _phoneNumber = (EditText) findViewById(R.id.card_phone);
        _phoneNumber.setText(UserDataCache.getInstance().getUserInfo().user.phone);
        _cardNumber = (EditText) findViewById(R.id.card_number);
        _cardPassword = (EditText) findViewById(R.id.card_password);

        // A numeric input type limits the soft keyboard to digits for all three fields.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

        btPay = (Button) findViewById(R.id.bt_card_pay);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phoneNumber = _phoneNumber.getText().toString().trim();
                String cardNumber = _cardNumber.getText().toString().trim();
                String cardPassword = _cardPassword.getText().toString().trim();

                // Values are trimmed before the checks, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassword)) {
                    ToastUtil.show("请先填写手机号码、充值卡卡号、充值卡密码。");
                    return;
                }

                // The phone must be 11 or 12 characters long; for example, 13800000000 (11) passes
                // and 1380000000 (10) is rejected.
                if (phoneNumber.length() != 11 && phoneNumber.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                    return;
                }

                // Card number and password each accept 4 to 20 characters inclusive, so 3 or 21
                // characters fail.
                if (cardNumber.length() < 4 || cardNumber.length() > 20) {
                    ToastUtil.show("请输入正确的卡号。");
                    return;
                }

                if (cardPassword.length() < 4 || cardPassword.length() > 20) {
                    ToastUtil.show("请输入正确的卡号密码。");
                    return;
                }

                recharge(phoneNumber, cardNumber, cardPassword);
            }
        });
        _phoneNumber.setText(UserDataCache.getInstance().getUserInfo().user.phone);
    }

    private void recharge(String phoneNumber, String cardNumber, String cardPassword) {
        // Without a network nothing is posted and only a toast appears.
        if (NetworkInfoUtil.isAvailable()) {
            Map<String, String> ps = new HashMap<>();
            ps.put("phone", phoneNumber);
            ps.put("card", cardNumber);
            ps.put("pwd", cardPassword);

            HttpRequest.getInstance().post("/api/recharge/card", ps, new HttpCallBackListener<UserLoginInfo>() {

                @Override
                public void onBack(HttpResult<UserLoginInfo> httpResult) {
                    // For code 1 the server message is shown in a dialog. Confirming opens login
                    // and finishes this activity, so Back does not return here.
                    if (httpResult.code == 1) {
                        showAlertDialog("提示:", "" + httpResult.msg,
                                "确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    } else if (httpResult.code == 2) {
                        ToastUtil.show(httpResult.msg);
                        // For code 2 the raw response text, not the data field, is parsed into
                        // UserLoginInfo after the toast, and the result is passed to the
                        // check-code flow.
                        UserLoginInfo info = JSON.parseObject(httpResult.text,UserLoginInfo.class);
                        LoginActivity.doCheckCode(info,RechargeActivity.this.context);
                    } else if (httpResult.code == 3) {
                        // Code 3 shows a fixed success message, and its dialog leads to login the
                        // same way as for code 1.
                        showAlertDialog("温馨提示:", "恭喜您充值成功，是否直接登入",
                                "确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    } else {
                        // Every other code only toasts, and the entered fields stay as typed for a
                        // retry.
                        ToastUtil.show(httpResult.msg);
                    }
                }
            });
        } else {
            ToastUtil.show("网络不可用，请检查网络。");
        }
    }
}
