/*
 * Screen for finding people to add as contacts. On creation it posts for a first page of
 * recommended friends, and searching with a phone number replaces the list with matches. Both
 * results fill one adapter. Each row shows either an add button or a friend label, and tapping a
 * row opens UserProfileActivity. The static addContact shows a progress dialog and an input dialog
 * for the request text. It then sends the request on a worker thread and reports the result on the
 * UI thread.
 */
package com.hyphenate.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.hyphenate.chat.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class AddContactActivity extends BaseActivity {
    private EditText editText;
    private ListView listView;
    private TextView tvPrompt;
    private EaseContactAdapter adapter;

    /**
     * Page is never advanced here, so requestData always asks for the first 20 recommendations.
     */
    private int page = 1, pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_add_contact);
        requestData();
        tvPrompt = (TextView) findViewById(R.id.tv_text);
        editText = (EditText) findViewById(R.id.edit_note);
        listView = (ListView) findViewById(R.id.searchContact);
        adapter = new EaseContactAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * search contact
     */
    public void searchContact(View view) {
        // The field's text is sent as the phone parameter; only an empty entry is rejected
        // locally.
        final String name = editText.getText().toString();
        if(TextUtils.isEmpty(name)) {
            new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
            return;
        }
        searchData(name);
    }

    private void searchData(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        // The prompt is hidden before each search and shown again only when a non-empty result
        // arrives.
        tvPrompt.setVisibility(View.GONE);
        HttpRequest.getInstance().post("/api/friend/queryFriendInfoByPhoneNumber", params, new HttpCallBackListener<EaseUser>() {
            @Override
            public void onBack(HttpResult<EaseUser> httpResult) {
                if (httpResult.code == 1) {
                    // A null list toasts a not-found message and keeps the previous rows. An empty
                    // list clears the rows but leaves the prompt hidden.
                    if (httpResult.data == null) {
                        ToastUtil.show("没找到联系人");
                    } else {
                        adapter.setList((List) httpResult.data);
                        if (((List) httpResult.data).size() > 0) {
                            tvPrompt.setText("以下查询结果");
                            tvPrompt.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }
    private void requestData() {
        HashMap<String, String> params = new HashMap<>();
        // Needs a logged-in user in UserDataCache, since its user id is read directly.
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequest.getInstance().post("/api/friend/recommendFriends", params, new HttpCallBackListener<EaseUser>() {
            @Override
            public void onBack(HttpResult<EaseUser> httpResult) {
                if (httpResult.code == 1) {
                    if (httpResult.data != null) {
                        // Recommendations share the adapter with search, so a later search
                        // overwrites them.
                        adapter.setList((List) httpResult.data);
                        if (((List) httpResult.data).size() > 0) {
                            tvPrompt.setText("以下是推荐好友");
                            tvPrompt.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtil.show(httpResult.msg);
                }
            }
        });
    }

    /**
     * The checks run in order: first the user's own id, then an existing contact, blacklisted or
     * not. Only a new id reaches the dialogs. The id is compared against EMClient's current user
     * and the keys of DemoHelper's contact map.
     */
    public static void addContact(final Activity activity, final String id) {
        if(EMClient.getInstance().getCurrentUser().equals(id)) {
            new EaseAlertDialog(activity, R.string.not_add_myself).show();
            return;
        }

        if(DemoHelper.getInstance().getContactList().containsKey(id)) {
            //let the user know the contact already in your contact list
            if(EMClient.getInstance().contactManager().getBlackListUsernames().contains(id)){
                new EaseAlertDialog(activity, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(activity, R.string.This_user_is_already_your_friend).show();
            return;
        }

        // Shown before the input dialog and dismissed on every button path, so it stays up while
        // the user types and while the request runs.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.Is_sending_a_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("输入内容");
        final EditText editText = new EditText(activity);
        // Pre-fills the request text with the current user's nickname.
        editText.setText("我是："+DemoHelper.getInstance().getUserProfileManager().getCurrentUserInfo().getNick());
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String text = editText.getText().toString();
                // The contact manager call runs on a new thread. The dialog and toast updates are
                // posted back with runOnUiThread because views must be touched on the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // send the request with the text the user entered as reason
                            EMClient.getInstance().contactManager().addContact(id, text);
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (final Exception e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // The exception message is appended to the failure text.
                                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its buttons, and each button dismisses
        // the progress dialog.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void back(View view) {
        finish();
    }

    private class EaseContactAdapter extends BaseAdapter<EaseUser> {
        public EaseContactAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and listener is set again on each bind, leaving
            // nothing from a previous user.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_contact, null);
            }
            ImageView avatar = (ImageView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.avatar);
            TextView name = (TextView) BaseAdapter.ViewHolder.getViewID(convertView, R.id.name);
            Button indicator = (Button) BaseAdapter.ViewHolder.getViewID(convertView, R.id.indicator);
            final EaseUser user = getItem(position);
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, EaseConstant.avatarOptions);
            // Falls back to the phone number when no nickname is set.
            if (!TextUtils.isEmpty(user.getNick())) {
                name.setText(user.getNick());
            } else {
                name.setText(user.getPhone());
            }

            // Friendship is checked by username, while adding uses the imId. A row with a null
            // username always shows the add button.
            if (user.getUsername() != null && DemoHelper.getInstance().getContactList().containsKey(user.getUsername())) {
                indicator.setText("好友");
                indicator.setEnabled(false);
            } else {
                indicator.setText("添加");
                indicator.setEnabled(true);
            }
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user without an imId can't be requested and gets a toast instead.
                    if (TextUtils.isEmpty(user.getImId())) {
                        ToastUtil.show("此用户没有社交账号。");
                    } else {
                        addContact(AddContactActivity.this, user.getImId());
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra(UserProfileActivity.KEY_USERNAME, user.getUsername());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
