/*
 * Collects a phone number, checks it locally, and posts it to the forgot-password endpoint. A
 * server code of 1 or 2 opens `ForgetPwdSumbmitActivity` with the phone and a flag for whether
 * that screen shows the verification-code field, then closes this screen. Any other code shows the
 * server's message and leaves the user here to retry.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity
{
	private EditText _phoneNumber;
	private Button nextBtn;

	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_req_forgetpwd);
		setToolbarTitle("忘记密码");
		init();
	};

	public void init()
	{
		_phoneNumber = (EditText) findViewById(R.id.phone);
		// Brings up the numeric keyboard; this does not stop non-digit text from being pasted in.
		_phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		nextBtn = (Button) findViewById(R.id.bt_next);
    nextBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String phone = _phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
        {
          ToastUtil.show("请先填写手机号码。");
          return;
        }
        // Only the length is checked: a trimmed 11- or 12-character entry passes, and anything
        // else is rejected before any network call.
        if (phone.length() != 11 && phone.length() != 12)
        {
          ToastUtil.show("请输入正确的手机号码。");
          return;
        }

        forgetPassword(phone);
      }
    });
	}

	private void forgetPassword(final String phoneNumber)
	{
		// When offline, no dialog is shown and nothing is sent, only a toast.
		if (NetworkInfoUtil.isAvailable())
		{
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("phone", phoneNumber);
			showProgressDialog("");
			HttpRequest.getInstance().post("/api/forgetPwd", ps, new HttpCallBackListener<UserLoginInfo>()
			{
				@Override
				public void onBack(HttpResult<UserLoginInfo> httpResult)
				{
					// The dialog is dismissed first, so it closes on success and on failure alike.
					cancelProgressDialog();
					if (httpResult.code == 1)
					{
						Intent intent = new Intent(context, ForgetPwdSumbmitActivity.class);
						intent.putExtra("phone", phoneNumber);
						// Code 1 sends `false`, which hides the code field on the next screen;
						// code 2 sends `true`, which shows and requires it.
						intent.putExtra("code", false);
						startActivity(intent);
						finish();
						return;
					}
					if (httpResult.code == 2)
					{
						Intent intent = new Intent(context, ForgetPwdSumbmitActivity.class);
						intent.putExtra("phone", phoneNumber);
						intent.putExtra("code", true);
						startActivity(intent);
						finish();
						return;
					}
					ToastUtil.show(httpResult.msg);
				}
			});
		}
		else
		{
			ToastUtil.show("网络不可用，请检查网络。");
		}
	}
}
