/*
 * Second step of the password reset. It reads the phone and a `code` flag from the intent, hides
 * the verification-code field when the flag is false, and validates the new password entered
 * twice. It then posts phone, code and password to the reset endpoint. On success it opens
 * `LoginActivity` and finishes; otherwise it shows the server message and stays.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdSumbmitActivity extends BaseActivity
{
	private String phone;

	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd_subimt);
		setToolbarTitle("重置密码");
		init();
	};

	public void init()
	{
		phone = getIntent().getStringExtra("phone");
		// Defaults to `true` when the extra is absent, so the code field is then shown and
		// required.
		final boolean isShowCode = getIntent().getBooleanExtra("code", true);
		final EditText etCode = (EditText) findViewById(R.id.code);
		final EditText etPwd1 = (EditText) findViewById(R.id.pwd1);
		final EditText etPwd2 = (EditText) findViewById(R.id.pwd2);

		if (!isShowCode)
		{
			etCode.setVisibility(View.GONE);
		}

		findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String code = etCode.getText().toString().trim();
				// When the field is hidden, its (empty) text is still read and sent as the `code`
				// parameter.
				if (isShowCode && TextUtils.isEmpty(code))
				{
					ToastUtil.show("请先填写验证码。");
					return;
				}
				String pwd1 = etPwd1.getText().toString().trim();
				if (TextUtils.isEmpty(pwd1))
				{
					ToastUtil.show("请填写密码。");
					return;
				}
				// Length is checked after trimming: a 5-character password is rejected, and 6
				// through 20 characters pass.
				if (pwd1.length() < 6 || pwd1.length() > 20)
				{
					ToastUtil.show("请填写正确的密码(6-20位)。");
					return;
				}

				String pwd2 = etPwd2.getText().toString().trim();

				// Both entries are trimmed, so surrounding spaces in either one do not cause a
				// mismatch.
				if (!pwd1.equals(pwd2))
				{
					ToastUtil.show("两次输入密码不相等。");
					return;
				}
        forgetPassword(code, pwd1);
			}
		});
	}

	private void forgetPassword(String code, String pwd1)
	{
		// No progress dialog is shown while this request is in flight.
		if (NetworkInfoUtil.isAvailable())
		{
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("phone", phone);
			ps.put("code", code);
			ps.put("pwd", pwd1);
			HttpRequest.getInstance().post("/api/forgetPwdSubmit", ps, new HttpCallBackListener<String>()
			{
				@Override
				public void onBack(HttpResult<String> httpResult)
        {
          if (httpResult.code == 1)
          {
            ToastUtil.show("密码已经重置请登录.");
            startActivity(new Intent(context,LoginActivity.class));
            finish();
          }
          else
          {
            ToastUtil.show(httpResult.msg);
          }
				}
			});
		}
		else
		{
			ToastUtil.show("网络不可用，请检查网络。");
		}
	}
}
