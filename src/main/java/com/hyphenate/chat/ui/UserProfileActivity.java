/*
 * Profile screen for the username passed under KEY_USERNAME. It fetches the user through the
 * profile manager. Unless the activity is finishing, it then fills in the avatar, nickname,
 * gender, birthday, area, signature and a masked phone number. Contacts and the current user get a
 * chat button; anyone else gets an add button that goes through AddContactActivity.addContact.
 * Tapping the avatar opens the disk-cached full image.
 */
package com.hyphenate.chat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.util.ToastUtil;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户信息界面
 */
public class UserProfileActivity extends BaseActivity {
    public static final String KEY_USERNAME = "username";
    private ImageView avatar;
    private TextView nick, birthday, area, sign, acct;
    private ImageView gender;
    private String username;
    private ProgressDialog dialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.em_activity_user_profile);

        initView();

        // The fetch and every button handler below rely on this username.
        username = getIntent().getStringExtra(KEY_USERNAME);

        DemoHelper.getInstance().getUserProfileManager().asyncGetUserInfo(username, new EMValueCallBack<EaseUser>() {
            @Override
            public void onSuccess(EaseUser user) {
                // The result may arrive after the user has left; binding is skipped once the
                // activity is finishing.
                if (!isFinishing()) {
                    if (user != null) {
                        refreshBind(user);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors only toast the message; nothing is bound.
                ToastUtil.show(message);
            }
        });

        Button addUser = (Button) findViewById(R.id.addUser);
        Button chat = (Button) findViewById(R.id.chat);
        Button video = (Button) findViewById(R.id.video);

        // The call button is hidden, so the voice and video choices below can be reached only if
        // it is shown again.
        video.setVisibility(View.GONE);

        // Contacts and the current user get chat; anyone else gets the add button.
        if(DemoHelper.getInstance().getContactList().containsKey(username)||DemoHelper.getInstance().getCurrentUsernName().equals(username)){
            chat.setVisibility(View.VISIBLE);
        } else {
            addUser.setVisibility(View.VISIBLE);
        }

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChatActivity.class).putExtra("userId", username));
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setItems(new String[]{"语音通话","视频通话"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 starts a voice call and item 1 a video call, matching the order
                        // of the labels array.
                        switch (which) {
                            case 0:
                                startVoiceCall();
                                break;
                            case 1:
                                startVideoCall();
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
            }
        });
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactActivity.addContact(UserProfileActivity.this, username);
            }
        });
    }


    /**
     * 语音通话
     */
    protected void startVoiceCall() {
        // A call needs a live server connection; without one a toast is shown and no call screen
        // starts.
        if (!EMClient.getInstance().isConnected())
            ToastUtil.show(R.string.not_connect_to_server);
        else {
            startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", username).putExtra("isComingCall", false));
        }
    }

    /**
     * 视频通话
     *
     */
    protected void startVideoCall() {
        // Same connection check as the voice call.
        if (!EMClient.getInstance().isConnected())
            ToastUtil.show(R.string.not_connect_to_server);
        else {
            startActivity(new Intent(context, VideoCallActivity.class).putExtra("username", username).putExtra("isComingCall", false));
        }
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.avatar);

        findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the avatar URL set by refreshBind. Before binding the tag is
                // unset, so taps do nothing.
                String url = (String) avatar.getTag();
                if (!TextUtils.isEmpty(url)) {
                    Intent intentImg = new Intent(context, EaseShowBigImageActivity.class);
                    // The full view opens the image loader's disk-cached file for that URL rather
                    // than downloading it again.
                    intentImg.putExtra("uri", Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(url)));
                    startActivity(intentImg);
                }
            }
        });
        nick = (TextView) findViewById(R.id.nick);
        gender = (ImageView) findViewById(R.id.gender);
        birthday = (TextView) findViewById(R.id.birthday);
        area = (TextView) findViewById(R.id.area);
        sign = (TextView) findViewById(R.id.sign);
        acct = (TextView) findViewById(R.id.acct);
    }

    private void refreshBind(EaseUser user) {
        // Stored as the tag so the avatar click handler can find the URL.
        avatar.setTag(user.getAvatar());
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, EaseConstant.avatarOptions);
        String phone = user.getPhone();
        // Masks characters 3 to 6, e.g. "13812345678" becomes "138****5678".
        if (phone != null && phone.length() > 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        // Without a nickname, the masked phone number is shown as the name.
        if (!TextUtils.isEmpty(user.getNick())) {
            nick.setText(user.getNick());
        } else {
            nick.setText(phone);
        }
        // Gender "1" shows the boy icon; any other value, null included, shows the girl icon.
        gender.setImageResource("1".equals(user.getGender()) ? R.drawable.ic_boy : R.drawable.ic_girl);
        birthday.setText(user.getBirthday());
        area.setText(user.getArea());
        sign.setText(user.getUserSign());
        sign.invalidate();
        acct.setText(phone);
    }
}
