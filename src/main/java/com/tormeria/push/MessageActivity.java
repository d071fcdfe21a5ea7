/*
 * Shows the user's server messages in a pull-to-refresh list. The list is first filled from the
 * cached first page, then refreshed from /api/getmsg. Every load goes through requestData, which
 * the maxid argument steers: "0" replaces the list and re-caches it, and any other id with
 * isRefresh adds the reply on top; otherwise the reply is appended at the bottom. Deletion posts
 * to /api/cleanmsg, and then the list is refreshed. The cached "maxid" value is shared state
 * between deleteAll, getRefeshData and requestData.
 */
package com.tormeria.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.bean.MessageInfo;
import com.tormeria.data.cache.DataCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页面
 */
public class MessageActivity extends BaseActivity {


    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private MessageAdapter messageAdapter;
    /**
     * Page size sent to /api/getmsg; a reply holding exactly this many rows turns on pull-up
     * loading.
     */
    private int pagesize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);


        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.message_listview);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(1);
        messageAdapter = new MessageAdapter(context);
        listView.setAdapter(messageAdapter);

        // 加载缓存
        List<MessageInfo> msgList = DataCache.getInstance()
                .getDataArray("messageFirstList", MessageInfo.class);
        // Shows the page that requestData cached as raw reply text, so rows appear before the
        // network reply; a null or empty cache leaves the adapter empty.
        if (msgList != null && msgList.size() > 0) {
            messageAdapter.setList(msgList);
        }

        //获取刷新的数据
        getRefeshData();

        // Pull-down repeats the refresh path, and pull-up pages on from the last row.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新的时候获取列表数据
                getRefeshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多，maxid 等于listview的最后一条
                String maxid = messageAdapter.getList().get(messageAdapter.getCount() - 1).id;
                // Sends the last row's id as maxid with isRefresh false, so the reply is appended;
                // for example, rows ending in id "57" send maxid "57".
                requestData(maxid, false);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageInfo info = messageAdapter.getItem(position - 1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 删除某一条
                dialogOneDel(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

    }

    // 刷新时候获取的数据
    // 默认取缓存里maxid,如果没有默认是0。
    private void getRefeshData() {
        // The value is written by deleteAll and cleared by every non-empty reply. When it is
        // empty, "0" is sent, which requestData treats as a first page that replaces the list.
        String maxid = DataCache.getInstance().getData("maxid");
        if (TextUtils.isEmpty(maxid)) {
            maxid = "0";
        }
        requestData(maxid, true);
    }


    private void dialogAllDel() {

    }

    private void dialogOneDel(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage("确定删除这条消息吗？")
                .setNegativeButton("取消", null).create();
        // The button is attached after create() so that the listener can capture the dialog and
        // pass it to deleteOne to cancel.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteOne(dialog, position);
            }
        });
        dialog.show();
    }

    /**
     * The list position is offset by one against the adapter, so row 1 maps to adapter item 0. On
     * code 1 the row is removed locally and the list refreshed; any other code shows the server's
     * msg.
     */
    public void deleteOne(final AlertDialog dialog, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        params.put("ids", messageAdapter.getItem(position - 1).id);
        HttpRequest.getInstance().post("/api/cleanmsg", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                if (httpResult.code == 1) {
                    dialog.cancel();

                    if (messageAdapter.getList() != null && messageAdapter.getList().size() > 0) {
                        messageAdapter.getList().remove(position - 1);
                        messageAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.show("删除成功！");
                    // With no cached maxid, this sends "0" and replaces the list with the server's
                    // first page.
                    getRefeshData();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }


    public void deleteAll(final AlertDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        // ids is sent as "-1" here, whereas deleteOne sends one item's id.
        params.put("ids", "-1");
        HttpRequest.getInstance().post("/api/cleanmsg", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                if (httpResult.code == 1) {
                    dialog.cancel();

                    if (messageAdapter.getList() != null && messageAdapter.getList().size() > 0) {
                        // 删除缓存
                        DataCache.getInstance().clearFirstMsg();
                        // The newest row's id (index 0) is stored as maxid before clearing, so the
                        // getRefeshData call below sends that id rather than "0". Any reply then
                        // goes through addListTop into the emptied list instead of being cached as
                        // a first page.
                        DataCache.getInstance().setData("maxid", messageAdapter.getList().get(0).id);
                        messageAdapter.getList().clear();
                        messageAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.show("删除成功！");
                    getRefeshData();
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }


    /**
     * 请求数据方法
     *
     * @param maxid 最大id，默认传0,其他传list最大的
     */
    private void requestData(final String maxid, final boolean isRefresh) {
        // Posts username, pagesize and maxid. The progress dialog and the pull animation are both
        // ended on every reply, whether it succeeded or not.
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        params.put("pagesize", "" + pagesize);
        params.put("maxid", maxid);
        showProgressDialog("正在请求......");

        HttpRequest.getInstance().post("/api/getmsg", params, new HttpCallBackListener<MessageInfo>() {
            @Override
            public void onBack(HttpResult<MessageInfo> httpResult) {
                cancelProgressDialog();
                mPullRefreshListView.onRefreshComplete();
                if (httpResult.code == 1) {
                    // The reply data arrives as a list, even though the listener is typed by
                    // element.
                    List<MessageInfo> list = (List<MessageInfo>) httpResult.data;
                    // A failed or empty reply changes nothing: the rows, the caches and the pull
                    // mode all stay as they were.
                    if (list != null && list.size() > 0) {
                        // 清除maxid
                        DataCache.getInstance().setData("maxid", "");
                        if ("0".equals(maxid)) {
                            // 第一页直接保存到缓存呢
                            messageAdapter.setList(list);
                            // Caches the raw reply text, which onCreate parses back with
                            // getDataArray on the next launch.
                            DataCache.getInstance().setData("messageFirstList", httpResult.text);
                        } else {
                            if (isRefresh) {
                                // 刷新出来的东西应该是加到最顶上.
                                messageAdapter.addListTop(list);
                            } else {
                                // 添加到最底下呢
                                messageAdapter.addList(list);
                            }
                        }

                        // A full page, first or later, means more may follow
                        if (pagesize == list.size()) {
                            // With pagesize 20, a reply of 20 rows enables both directions, and a
                            // reply of 7 allows pull-down only.
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                }
            }
        });
    }


    // 消息列表adapter
    private class MessageAdapter extends BaseAdapter<MessageInfo> {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            }
            MessageInfo info = getItem(position);
            SelectableRoundedImageView msgImg = ViewHolder.getViewID(convertView, R.id.item_msg_img);
            TextView msgTitle = ViewHolder.getViewID(convertView, R.id.item_msg_title);
            TextView msgDesc = ViewHolder.getViewID(convertView, R.id.item_msg_desc);
            TextView msgTime = ViewHolder.getViewID(convertView, R.id.item_msg_time);
            msgTitle.setText("" + info.title);
            // Both branches set the text because convertView is recycled and would otherwise keep
            // the previous row's subtitle.
            if (!TextUtils.isEmpty(info.sub_title)) {
                msgDesc.setText(info.sub_title);
            } else {
                msgDesc.setText("");
            }

            // A missing sender_pic hides the image with GONE. Visibility is set in both branches
            // for the same recycling reason.
            if (!TextUtils.isEmpty(info.sender_pic)) {
                msgImg.setVisibility(View.VISIBLE);
                msgImg.setOval(true);
                ImageLoader.getInstance().displayImage(info.sender_pic, msgImg);
            } else {
                msgImg.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.created)) {
                msgTime.setText("未知");
            } else {
                // created holds seconds and is scaled to milliseconds, so "1700000000" becomes
                // 1700000000000.
                msgTime.setText(TimeUtil.getChatTime(Long.valueOf(info.created) * 1000));
            }
            return convertView;
        }
    }
}
