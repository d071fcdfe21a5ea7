/*
 * Edits the signed-in user's profile. onCreate fills the fields from the cached user. save trims
 * the inputs into a parameter map and posts it. On code 1 it copies those same values into the
 * cached user, persists it and closes. Other codes show the server message and leave the screen
 * open so the user can retry.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑个人资料: edits the signed-in user's nick, gender ("1" 男, "2" 女), birthday, area,
 * signature and email, saves them with /api/user/update and, on success, stores them in the
 * cached user so the profile and More screens show them.
 */
public class EditPersonInfoActivity extends BaseActivity {

    private EditText nick;
    private RadioButton male;
    private RadioButton female;
    private EditText birthday;
    private EditText area;
    private EditText userSign;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        setToolbarTitle("个人资料");
        nick = (EditText) findViewById(R.id.nick);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        birthday = (EditText) findViewById(R.id.birthday);
        area = (EditText) findViewById(R.id.area);
        userSign = (EditText) findViewById(R.id.userSign);
        email = (EditText) findViewById(R.id.email);

        // Assumes a user is signed in; with no cached user info this line throws.
        UserLoginInfo.UserInfo user = UserDataCache.getInstance().getUserInfo().user;
        nick.setText(user.nick);
        // Any gender value other than "1" or "2" leaves both buttons unchecked.
        male.setChecked("1".equals(user.gender));
        female.setChecked("2".equals(user.gender));
        birthday.setText(user.birthday);
        area.setText(user.area);
        userSign.setText(user.userSign);
        email.setText(user.email);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final UserLoginInfo info = UserDataCache.getInstance().getUserInfo();
        final Map<String, String> ps = new HashMap<>();
        ps.put("userId", info.user.id);
        ps.put("phone", info.user.phone);
        ps.put("nick", nick.getText().toString().trim());
        // With neither button checked, the stored gender is sent unchanged; for example "0" stays
        // "0".
        ps.put("gender", male.isChecked() ? "1" : female.isChecked() ? "2" : info.user.gender);
        ps.put("birthday", birthday.getText().toString().trim());
        ps.put("area", area.getText().toString().trim());
        ps.put("userSign", userSign.getText().toString().trim());
        ps.put("email", email.getText().toString().trim());
        // The callback closes this dialog whatever result comes back.
        showProgressDialog("保存中...");
        HttpRequest.getInstance().post("/api/user/update", ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                cancelProgressDialog();
                if (httpResult.code == 1) {
                    // Values are copied from ps, not from the fields, so the cache holds exactly
                    // what the server accepted.
                    info.user.nick = ps.get("nick");
                    info.user.gender = ps.get("gender");
                    info.user.birthday = ps.get("birthday");
                    info.user.area = ps.get("area");
                    info.user.userSign = ps.get("userSign");
                    info.user.email = ps.get("email");
                    // Passes both the updated object and its fastjson text to UserDataCache.
                    UserDataCache.getInstance().setUserInfo(info, JSON.toJSONString(info));
                    ToastUtil.show("保存成功");
                    finish();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
}
