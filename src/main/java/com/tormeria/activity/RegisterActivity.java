/*
 * Registers an account from a phone number and a password. The submit handler checks the phone
 * length and then the password length, stopping at the first failure with a toast, and only then
 * calls registerAccount. registerAccount posts the oem id, phone and password, shows a progress
 * dialog and acts on the result code. Code 1 offers to go to login. Code 2 caches the password and
 * passes the parsed response to LoginActivity.doCheckCode before closing. Any other code dismisses
 * the progress dialog and toasts the message.
 */
package com.tormeria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolbarTitle("注册");
        initview();
    }

    private void initview() {
        final EditText registName = (EditText) findViewById(R.id.regist_editname);
        final EditText pwdEdit = (EditText) findViewById(R.id.regist_pwd);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String registnamestr = registName.getText().toString().trim();
                if (TextUtils.isEmpty(registnamestr)) {
                    ToastUtil.show("请填写注册号码。");
                    return;
                } else {
                    // After trimming, the phone must be exactly 11 or 12 characters long.
                    if (registnamestr.length()!=11&&registnamestr.length()!=12) {
                        ToastUtil.show("请填写正确的手机号码。");
                        return;
                    }
                }

                String pwdstr = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwdstr)) {
                    ToastUtil.show("请填写密码。");
                    return;
                }else {
                    // The password must be 6 to 20 characters inclusive, so a 5- or 21-character
                    // password is rejected.
                    if (pwdstr.length()<6||pwdstr.length()>20) {
                        ToastUtil.show("请填写6-20位的密码。");
                        return;
                    }
                }

                registerAccount(registnamestr,pwdstr);
            }
        });
    }

    /**
     * 注册用户
     */
    private void registerAccount(final String phone, final String pwd){
        Map<String,String> ps=new HashMap<>();
        ps.put("oemId", AppInfoUtil.getInstance().getOemId());
        ps.put("phone",phone);
        ps.put("pwd",pwd);
        // The progress dialog stays up for codes 1 and 2; only the fallback branch below cancels
        // it.
        showProgressDialog("注册中...");
        HttpRequest.getInstance().post("/api/register",ps,new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                if(httpResult.code==1){
                    showAlertDialog("温馨提示:", "恭喜你注册成功，现在就去登录?",
                            "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A second progress message is shown just before login opens
                                    // and this activity finishes.
                                    showProgressDialog("正在登录中...");
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                }else  if(httpResult.code==2){
                    // The entered password is stored in UserDataCache before doCheckCode runs, and
                    // this screen finishes right after that hand-off.
                    UserDataCache.getInstance().setPassword(pwd);
                    UserLoginInfo info = JSON.parseObject(httpResult.text,UserLoginInfo.class);
                    LoginActivity.doCheckCode(info, RegisterActivity.this.context);
                    finish();
                }else{
                    cancelProgressDialog();
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
}
