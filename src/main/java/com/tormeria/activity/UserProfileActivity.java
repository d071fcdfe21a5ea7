/*
 * Shows the logged-in user's profile from the user data cache: initView looks up the views, then
 * refreshBind fills them once from the cached user, masking the phone number that serves as
 * account label and as fallback nickname.
 */
package com.tormeria.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示用户资料
 */
public class UserProfileActivity extends BaseActivity {
	public static final String KEY_USERNAME = "username";
	private Context context;

	private ImageView avatar;
	private TextView nick;
	private TextView remark;
	private View remarkEdit;
	private ProgressDialog dialog;
	private String username;
	String nickStr;
	private ImageView gender;
	private TextView birthday;
	private TextView area;
	private TextView sign;
    private TextView acct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.em_activity_user_profile);
        initView();
        username = getIntent().getStringExtra(KEY_USERNAME);
        // initView must run before this, because refreshBind writes into the views it looks up.
        refreshBind(UserDataCache.getInstance().getUserInfo().user);
        remarkEdit = findViewById(R.id.remarkEdit);
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.avatar);
        (findViewById(R.id.avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = String.valueOf(avatar.getTag());
                if (!TextUtils.isEmpty(url)) {
                }
            }
        });
        nick = (TextView) findViewById(R.id.nick);
        remark = (TextView) findViewById(R.id.remark);
        gender = (ImageView) findViewById(R.id.gender);
        birthday = (TextView) findViewById(R.id.birthday);
        area = (TextView) findViewById(R.id.area);
        sign = (TextView) findViewById(R.id.sign);
        acct = (TextView) findViewById(R.id.acct);
    }

    /**
     * 刷新页面
     */
    private void refreshBind(UserLoginInfo.UserInfo userInfo) {
        // The avatar URL is kept as the view's tag so the click handler can read it back.
        avatar.setTag(userInfo.avatar);
        ImageLoader.getInstance().displayImage(userInfo.avatar, avatar, EcallApp.avatarOption);

        String tel = userInfo.phone;
        // Only numbers longer than seven characters are masked, e.g. "13812345678" becomes "138" +
        // "****" + "5678"; shorter ones are shown unchanged.
        if (tel != null&&tel.length()>7) {
            // 隐藏第4到第7位
            tel = tel.substring(0, 3) + "****" + tel.substring(7);
        }

        // Without a nickname the masked phone number is shown as the name.
        if (!TextUtils.isEmpty(userInfo.nick)) {
            nickStr = userInfo.nick;
        } else {
            nickStr=tel;
        }
        nick.setText(nickStr);
        // Gender "1" shows the boy icon; any other value, null included, shows the girl icon.
        gender.setImageResource("1".equals(userInfo.gender) ? R.drawable.ic_boy : R.drawable.ic_girl);
        birthday.setText(userInfo.birthday);
        area.setText(userInfo.area);
        sign.setText(userInfo.userSign);
        sign.invalidate();
		acct.setText(tel);
    }
}
