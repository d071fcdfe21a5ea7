/*
 * Binds a phone number to the user id from the launching intent by SMS code. Tapping the request
 * label checks the number and posts it to /api/bind; on success the number is remembered and a
 * 60-second countdown locks the label and phone field. Submitting posts the code with the
 * remembered number to /api/submitBind and, on success, logs in with that number and the cached
 * password.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/*
绑定手机 验证码
 */
public class ValidateActivity extends BaseActivity implements View.OnClickListener {
    private TextView relayRequestCode;
    private EditText editCode;
    private EditText editPhone;
    private TextView text;
    private Button button_sure;
    private TextView errLable;
    private String phone;
    private String uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        setToolbarTitle("账户认证");
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        uid = intent.getStringExtra("userId");
        initView();
    }

    /**
     * Seconds left in the countdown; it is reset to 60 on reaching 0 so the next request starts a
     * full minute again.
     */
    private int timeCount = 60;
    /**
     * Each message is one tick. The first tick comes at once from startCountdown, so the label starts
     * at 59. It then repeats every second until it reaches 0, which re-enables the request button
     * and the phone field.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            timeCount--;
            if (timeCount == 0) {
                relayRequestCode.setEnabled(true);
                editPhone.setEnabled(true);
                timeCount = 60;
                relayRequestCode.setText("重新获取");
            } else {
                relayRequestCode.setText(String.format("重新获取(%s)", timeCount));
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void startCountdown() {
        // The first tick is sent without delay and each later one re-queues itself, so this single
        // call keeps the countdown running until 0.
        mHandler.sendEmptyMessage(0);
        relayRequestCode.setEnabled(false);
        editPhone.setEnabled(false);
    }

    private void initView() {
        editPhone = (EditText) findViewById(R.id.edit_phone);
        // A phone passed in the intent fills the field and is also the number submitCode sends
        // until a new code is requested.
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
        }
        editCode = (EditText) findViewById(R.id.edit_validate);
        text = (TextView) findViewById(R.id.text);
        relayRequestCode = (TextView) findViewById(R.id.relayCode);
        relayRequestCode.setOnClickListener(this);
        errLable = (TextView) findViewById(R.id.err_lable);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String code = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入验证码。");
                    return;
                }
                // Length is checked on the trimmed text: 2 to 6 characters pass, so "1" or
                // "1234567" is refused before any request.
                if (code.length() < 2 || code.length() > 6) {
                    ToastUtil.show("请输入2-6位的验证码。");
                    return;
                }
                submitCode(code);
                break;
            case R.id.relayCode: {
                String phone = editPhone.getText().toString();
                // The number only has to be non-empty and at least 11 characters long.
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtil.show("请输入正确的手机号码.");
                    return;
                }

                Map<String, String> ps = new HashMap<String, String>();
                ps.put("userId", uid);
                ps.put("phone", phone);
                ps.put("mode", "0");

                showProgressDialog("更新中...");
                HttpRequest.getInstance().post("/api/bind", ps, new HttpCallBackListener() {

                    @Override
                    public void onBack(HttpResult httpResult) {
                        // The dialog is closed before the result is checked, so it is dismissed on
                        // failure too.
                        cancelProgressDialog();
                        if (httpResult.code == 1) {
                            // The local phone shadows the field, hence the qualified assignment;
                            // the field changes only on success, so a refused number is never
                            // submitted with a code.
                            ValidateActivity.this.phone = phone;
                            startCountdown();
                        }
                        // The server message goes into the error label on success and failure
                        // alike.
                        errLable.setText(httpResult.msg);
                    }
                });
            }
            break;
        }
    }

    /**
     * Sends the phone the last code went to (at first the one passed in the intent).
     */
    private void submitCode(String code) {

        Map<String, String> ps = new HashMap<String, String>();
        ps.put("phone", phone);
        ps.put("userId", uid);
        ps.put("code", code);

        HttpRequest.getInstance().post("/api/submitBind", ps, new HttpCallBackListener() {

            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.code == 1) {
                    //提交成功 直接登陆
                    showProgressDialog("正在登录中......");
                    LoginActivity.doLogin(ValidateActivity.this, phone, UserDataCache.getInstance().getPassword());

                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }

        });
    }
}
