/*
 * Lets a logged-in user change the password: both fields are checked, the pair is posted to the
 * server, and a successful reply forces a logout so the user signs in again with the new password.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPwd,oldPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        setToolbarTitle("修改密码");
        oldPwd= (EditText) findViewById(R.id.oldPwd);
        newPwd= (EditText) findViewById(R.id.newPwd);
        findViewById(R.id.submit).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit:
                // Both passwords are trimmed first and must be 6 to 20 characters after trimming;
                // checking stops at the first failure, each with its own message.
                String oldPwdStr = oldPwd.getText().toString().trim();
                if(TextUtils.isEmpty(oldPwdStr)){
                    ToastUtil.show("请填写旧密码。");
                    return;
                }
                if(oldPwdStr.length()<6||oldPwdStr.length()>20){
                    ToastUtil.show("请填写正确的密码(6-20位)。");
                    return;
                }
                String newPwdStr = newPwd.getText().toString().trim();
                if(TextUtils.isEmpty(newPwdStr)){
                    ToastUtil.show("请填写新密码。");
                    return;
                }
                if(newPwdStr.length()<6||newPwdStr.length()>20){
                    ToastUtil.show("请填写6-20位的密码。");
                    return;
                }
                modifyPwd(oldPwdStr,newPwdStr);
                break;
        }
    }


    private void modifyPwd(String oldPassword,String newPassword){
        Map<String,String> ps = new HashMap<>();
        // A cached user info with a non-null user object is required for the id. Both passwords
        // are sent as typed, after trimming.
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("pwd",oldPassword);
        ps.put("new_pwd",newPassword);
        HttpRequest.getInstance().post("/api/modifyPwd", ps, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                // Code 1 means success and calls the inherited logout(); any other code shows the
                // server's message and keeps this screen open.
                if(httpResult.code==1){
                    ToastUtil.show("密码修改成功,请重新登录.");
                    logout();
                }else{
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
}
