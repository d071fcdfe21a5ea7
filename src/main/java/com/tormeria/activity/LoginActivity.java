/*
 * Presents the phone-and-password login screen and performs the login request for it and for any
 * other BaseActivity that calls the static doLogin. onCreate skips the form and opens MainActivity
 * when both an account and a password are already cached; otherwise it wires the form, prefills
 * the number and turns two ranges of the policy text into links. A valid Login tap leads to
 * doLogin, which posts the credentials. On reply code 1 it caches the user, registers SIP through
 * LinphoneHelper and opens MainActivity. Code 2 hands off to ValidateActivity through doCheckCode,
 * and any other code shows the server message.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.GlobalData;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.service.T9Service;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.StringUtils;
import com.tormeria.util.ToastUtil;
import com.tormeria.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    private long exitTime = 0;
    private EditText mEtNumber, mEtPassword;
    private CheckBox mCheckBox;
    private View freeRegist;
    private SpannableString spannableString;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle("登录");
        LinphoneHelper.init(this);
        String account = UserDataCache.getInstance().getAccount();
        String password = UserDataCache.getInstance().getPassword();
        // Both values must be non-empty to bypass the form; doLogin stores both only on a code 1
        // reply, while a code 2 reply stores just the password.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            // Finishing here keeps the login screen off the back stack once the main screen is
            // open.
            finish();
        } else {
            mEtNumber = (EditText) findViewById(R.id.editName);
            String tel = Utility.getSIMNumber(this);
            // Stays null when no SIM number is read, and setText(null) then leaves the field
            // empty.
            String telphone = null;
            if (!TextUtils.isEmpty(tel)) {
                telphone = StringUtils.replace(tel);
            }
            mEtNumber.setText(telphone);
            mEtPassword = (EditText) findViewById(R.id.editPassword);
            findViewById(R.id.bt_login).setOnClickListener(this);
            findViewById(R.id.selectService).setOnClickListener(this);
            findViewById(R.id.card_recharge).setOnClickListener(this);
            freeRegist = findViewById(R.id.free_regist);
            // When registration is disabled the entry is hidden; the listener below is still
            // attached, but a GONE view receives no taps.
            if (!AppCache.getInstance().getAppConfigInfo().regAble) {
                freeRegist.setVisibility(View.GONE);
            }
            freeRegist.setOnClickListener(this);
            TextView tv = (TextView) findViewById(R.id.forgetPassword);
            tv.setOnClickListener(this);
            mCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
            TextView mPolicy = (TextView) findViewById(R.id.login_text_policy);
            // The spans use fixed character positions in the layout's policy text: characters 8 to
            // 11 link to the registration agreement and 13 to 16 to the privacy policy. That text
            // must therefore be at least 17 characters long and keep its link words at those
            // positions, or setSpan throws or links the wrong characters.
            spannableString = new SpannableString(mPolicy.getText().toString());
            // Both URLs are the current API domain plus /app/, the OEM id and a page name, so they
            // follow whatever domain HttpRequest holds when the screen is created.
            String userProto = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/registerAgreement";
            spannableString.setSpan(new URLSpan(userProto), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String privateProto = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/privacyPolicy";
            spannableString.setSpan(new URLSpan(privateProto), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPolicy.setText(spannableString);
            // LinkMovementMethod is what makes the URLSpans respond to taps.
            mPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            // A cached account overrides the SIM number filled in above.
            if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
                mEtNumber.setText(UserDataCache.getInstance().getAccount());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tv = (TextView) findViewById(R.id.textView);
        tv.setText("登录 - " + AppInfoUtil.getInstance().getAppName());
        // The keyboard is shown and the layout resized only while this screen is in front; onPause
        // switches the same window back to pan mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectService:
                startActivity(new Intent(this, SelectServerActivity.class));
                break;
            case R.id.forgetPassword:
                // The forgotten-password and registration screens replace this one, while server
                // selection and recharge return here on Back.
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                finish();
                break;
            case R.id.bt_login:
                // Checks run in order and stop at the first failure: network, agreement checkbox,
                // number, then password.
                if (!NetworkInfoUtil.isAvailable()) {
                    ToastUtil.show("请检测你的网络.");
                    return;
                }
                if (!mCheckBox.isChecked()) {
                    ToastUtil.show("您需要阅读并同意用户协议.");
                    return;
                }
                // Only lower bounds are checked: 11 characters for the number and 6 for the
                // password; longer input passes.
                if (TextUtils.isEmpty(mEtNumber.getText().toString()) || mEtNumber.length() < 11) {
                    ToastUtil.show("请输入一个正确的手机号码.");
                    return;
                }
                // Lengths are measured before the trim below, so a password of two spaces and four
                // letters passes this check yet is sent as four characters.
                if (TextUtils.isEmpty(mEtPassword.getText().toString()) || mEtPassword.length() < 6) {
                    ToastUtil.show("请输入6-12位密码.");
                    return;
                }
                Utility.hideKeyboard(this, mEtNumber);
                String username = mEtNumber.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                showProgressDialog("正在登录中......");
                doLogin(this, username, password);
                break;
            case R.id.card_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.free_regist:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity must be a BaseActivity, because the progress dialog is shown and cancelled
     * through that cast. The server receives the password hashed twice with md5Encode, while a
     * successful reply caches the password as typed, so calling this again with the cached value
     * yields the same hash.
     */
    public static void doLogin(final Activity activity, final String username, final String password) {
        Map<String, String> map = new HashMap<>();
        map.put("user", username);
        map.put("pwd", EncryptionUtil.md5Encode(EncryptionUtil.md5Encode(password)));
        map.put("mode", "0");
        ((BaseActivity) activity).showProgressDialog("登录中...");
        HttpRequest.getInstance().post("/api/login", map, new HttpCallBackListener<UserLoginInfo>() {
            @Override
            public void onBack(HttpResult<UserLoginInfo> httpResult) {
                ((BaseActivity) activity).cancelProgressDialog();
                // Code 1 is success: the parsed user info and the raw response text are cached
                // together with the account and the typed password.
                if (httpResult.code == 1) {
                    UserLoginInfo userInfo = httpResult.data;
                    UserDataCache.getInstance().setUserInfo(userInfo, httpResult.text);
                    UserDataCache.getInstance().setAccount(username);
                    UserDataCache.getInstance().setPassword(password);
                    T9Service.getInstance().uploadContact();
                    // The SIP proxy is passed as the ip and the port joined by a colon, and the
                    // final flag is true only when sip.reg equals 1.
                    LinphoneHelper.loginLinphone(activity, userInfo.sip.userId, userInfo.sip.pwd, userInfo.sip.domain, userInfo.sip.ip + ":" + userInfo.sip.port, userInfo.sip.expires, userInfo.sip.reg == 1);
                    // call_type falls back to "3" when absent; Integer.valueOf throws
                    // NumberFormatException if the configured value is not numeric.
                    Integer callType = Integer.valueOf(userInfo.getConfigValue("call_type", "3"));
                    SharePreferce.getInstance(activity.getApplicationContext()).setCache("call_type",callType);
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if(httpResult.code == 2) {
                    UserDataCache.getInstance().setPassword(password);
                    UserLoginInfo userInfo =  JSON.parseObject(httpResult.text,UserLoginInfo.class);
                    doCheckCode(userInfo,activity);
                    activity.finish();
                }else{
                    ToastUtil.show(httpResult.msg);
                    // A caller other than LoginActivity is sent to the login form after the
                    // message, and the calling activity itself is not finished.
                    if (!(activity instanceof LoginActivity)) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            }
        });
    }


    /**
     * userInfo.user must be non-null; its phone and id go to ValidateActivity as the "phone" and
     * "userId" extras. Only the start happens here, and the caller decides whether to finish.
     */
    public static void doCheckCode(UserLoginInfo userInfo,Activity activity) {
        String uid = userInfo.user.id;
        String phone = userInfo.user.phone;
        Intent intent = new Intent(activity,ValidateActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("userId",uid);
        activity.startActivity(intent);
    }


}
