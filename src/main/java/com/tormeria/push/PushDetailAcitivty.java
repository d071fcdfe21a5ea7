/*
 * Shows one push message. It first displays the title and description carried in the launching
 * Intent as a Parcelable, then asks /api/notify/queryById using the message's serverMsgId. On code
 * 1, the server's title and description replace the local ones.
 */
package com.tormeria.push;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PushDetailAcitivty extends BaseActivity
{
    /**
     * Intent extra key shared with PushMsgListActivity, which puts the tapped PushMsgInfo under
     * it.
     */
    public static String KEY_PUSHMSGINFO = "PushMsgInfo";
    public TextView title;
    public TextView contentView;
    public PushMsgInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_detail);

        setToolbarTitle("消息详情");
        // The local copy is displayed before any network call, so the screen has content even when
        // the request is skipped or fails.
        info = getIntent().getParcelableExtra(KEY_PUSHMSGINFO);
        title = (TextView)findViewById(R.id.title);
        title.setText(info.title);
        contentView = (TextView)findViewById(R.id.content);
        // WEB_URLS turns web addresses in the description into tappable links, and
        // LinkMovementMethod lets taps reach them.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(info.description);
        requestData(info.serverMsgId);
    }

    private void requestData(String serverMsgId)
    {
        // When offline, only a toast is shown and the Intent's text stays in place.
        if (!NetworkInfoUtil.isAvailable())
        {
            ToastUtil.show("网络不可用，请检查网络。");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("msgId", serverMsgId);
        HttpRequest.getInstance().post("/api/notify/queryById", params, new HttpCallBackListener<PushMsgInfo>()
        {
            @Override
            public void onBack(HttpResult<PushMsgInfo> httpResult)
            {
                // Any other code leaves the locally shown text unchanged.
                if (httpResult.code == 1)
                {
                    title.setText(httpResult.data.title);
                    contentView.setText(httpResult.data.description);
                }
            }
        });
    }
}
