package com.tormeria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.broadcast.PhoneReceiver;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 回拨: asks the server to ring the user back and connect the number passed as "phone". On
 * success the number and time go to CallBackCache and PhoneReceiver is armed: it answers the
 * incoming callback and shows its call overlay with one of the ad_config.call ads. The screen
 * closes a few seconds later, or at once from its button.
 */
public class CallBackActivity extends BaseActivity {

    private static final long CLOSE_DELAY = 3000;

    private TextView status;
    private String phone;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_back);
        phone = getIntent().getStringExtra("phone");
        status = (TextView) findViewById(R.id.callBackStatus);
        ((TextView) findViewById(R.id.callBackNumber)).setText(phone);
        status.setText("正在回拨...");
        findViewById(R.id.callBackClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        callBack();
    }

    private void callBack() {
        Map<String, String> ps = new HashMap<>();
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("caller", UserDataCache.getInstance().getUserInfo().user.phone);
        ps.put("callee", phone);
        HttpRequest.getInstance().post("/api/callback", ps, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                if (isFinishing()) {
                    return;
                }
                if (httpResult.code == 1) {
                    status.setText("回拨成功，请注意接听来电");
                    CallBackCache.getInstance().setPhone(phone);
                    CallBackCache.getInstance().setTime(System.currentTimeMillis());
                    showCallWindow();
                } else {
                    status.setText(httpResult.msg);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, CLOSE_DELAY);
            }
        });
    }

    private void showCallWindow() {
        List<AppConfigInfo.AdImg> ads = AppCache.getInstance().getAppConfigInfo().ad_config.call;
        AppConfigInfo.AdImg adImg = ads != null && ads.size() > 0 ? ads.get(new Random().nextInt(ads.size())) : null;
        try {
            PhoneReceiver receiver = PhoneReceiver.getInstance();
            receiver.reisterListener();
            receiver.initData(this, null, LinphoneHelper.getContactNameFromPhoneNum(this, phone), phone, adImg);
        } catch (Exception e) {
            // The overlay needs the draw-over-apps grant; without it the callback still comes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
