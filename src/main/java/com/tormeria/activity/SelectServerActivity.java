/*
 * Points the app at an agent server chosen by an id. The clear button resets the stored server
 * choice through AppInfoUtil. Submit looks the id up remotely. On success the returned fields
 * replace the saved appId, host, clientName, oemId and appKey preferences, and the screen closes.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;

/**
 * 选服界面
 */
public class SelectServerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_server);
        setToolbarTitle("选服");
        findViewById(R.id.clearSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoUtil.getInstance().resetServer();
            }
        });
        final EditText editText = (EditText)findViewById(R.id.text);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is not trimmed, so only a truly empty field is refused and spaces are
                // sent as typed.
                String number = editText.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.show("请输入认证ID");
                } else {
                    selectServer(number);
                }
            }
        });
    }

    /**
     * 按认证ID查询代理服务器配置并保存
     */
    private void selectServer(String number) {
        // The id is appended directly to the agent_url setting with no body parameters; for
        // example, setting U and id 123 post to U123.
        String url = AppInfoUtil.getInstance().getSetting("agent_url") + number;
        HttpRequest.getInstance().post(url, null, new HttpCallBackListener<HashMap>() {
            @Override
            public void onBack(HttpResult<HashMap> httpResult) {
                if (httpResult.code == 1) {
                    HashMap map = httpResult.data;
                    // String.valueOf turns a missing key into the text "null" instead of failing,
                    // so an absent field is saved as that string.
                    String agentId = String.valueOf(map.get("agentId"));
                    String accessAddress = String.valueOf(map.get("accessAddress"));
                    String agentName = String.valueOf(map.get("agentName"));
                    String oemId = String.valueOf(map.get("oemId"));
                    String appKey = String.valueOf(map.get("appKey"));
                    // The old selection is reset before the new values are written, so the fresh
                    // preferences are not cleared afterwards.
                    AppInfoUtil.getInstance().resetServer();
                    PrefersUtil.getSingle().setValue("appId", agentId);
                    PrefersUtil.getSingle().setValue("host", accessAddress);
                    PrefersUtil.getSingle().setValue("clientName", agentName);
                    PrefersUtil.getSingle().setValue("oemId", oemId);
                    PrefersUtil.getSingle().setValue("appKey", appKey);
                    ToastUtil.show("选服成功");
                    finish();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }

}
