package com.tormeria.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists system messages from /api/notify/list for the logged-in user. The adapter is created only
 * when the reply succeeds, from the returned list. Tapping a row opens PushDetailAcitivty with
 * that row's PushMsgInfo passed as a Parcelable under KEY_PUSHMSGINFO.
 */
public class PushMsgListActivity extends BaseActivity
{

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_list);

        setToolbarTitle("系统消息");
        listView = (ListView)findViewById(R.id.pushMsgList);
        requestData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Takes the item from the adapter that requestData set, so the row index maps
                // straight to the list index.
                PushMsgInfo info = (PushMsgInfo)parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, PushDetailAcitivty.class);
                intent.putExtra(PushDetailAcitivty.KEY_PUSHMSGINFO, info);
                startActivity(intent);
            }
        });
    }

    private void requestData()
    {
        // When offline, the method returns after a toast and no adapter is set; the click listener
        // is still registered by onCreate.
        if (!NetworkInfoUtil.isAvailable())
        {
            ToastUtil.show("网络不可用，请检查网络。");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The request is keyed by the cached user's id.
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        showProgressDialog("加载中...");
        HttpRequest.getInstance().post("/api/notify/list", params, new HttpCallBackListener<PushMsgInfo>()
        {
            @Override
            public void onBack(final HttpResult<PushMsgInfo> httpResult)
            {
                cancelProgressDialog();
                // On any other code, the progress dialog is closed and the list is left as it was.
                if (httpResult.code == 1)
                {
                    List<PushMsgInfo> list = (List<PushMsgInfo>) httpResult.data;
                    ListViewAdapter adapter = new ListViewAdapter(context, list);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    static class ListViewAdapter extends BaseAdapter<PushMsgInfo>
    {

        public ListViewAdapter(Context context, List<PushMsgInfo> list)
        {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.push_msg_item, null);
            }

            ImageView imageView = ViewHolder.getViewID(convertView, R.id.isReadIcon);
            TextView textViewTitle = ViewHolder.getViewID(convertView, R.id.title);
            TextView textViewDes = ViewHolder.getViewID(convertView, R.id.des);

            TextView time = ViewHolder.getViewID(convertView, R.id.time);

            PushMsgInfo info = list.get(position);

            // The read icon is hidden for every row, and the server's createTime string is shown
            // as it stands.
            imageView.setVisibility(View.GONE);
            textViewTitle.setText(info.title);
            textViewDes.setText(info.description);
            time.setText(info.createTime);

            return convertView;
        }
    }

}
