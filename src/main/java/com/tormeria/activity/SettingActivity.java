/*
 * Shows the settings menu and sends each entry to its screen or action through one click handler.
 * The bind-phone entry reads the phone and id from UserDataCache at click time. callServicePhone
 * is static and uses only the BaseActivity it is given, so it depends on no state of this class.
 * It shows the configured hotline, asks for CALL_PHONE through that activity's requestPermission
 * helper, and dials only after the granted state is confirmed again.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView commend;
    private TextView callSet;
    private TextView modifyPwd;
    private TextView servicePhone;
    private TextView aboutMe;
    private TextView logout;
    private TextView bindPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbarTitle("设置");
        commend = (TextView)findViewById(R.id.commend);
        callSet = (TextView)findViewById(R.id.callSet);
        bindPhone = (TextView)findViewById(R.id.bindPhone);
        modifyPwd = (TextView)findViewById(R.id.modifyPwd);
        servicePhone = (TextView)findViewById(R.id.servicePhone);
        aboutMe = (TextView)findViewById(R.id.aboutMe);
        logout = (TextView)findViewById(R.id.logout);

        commend.setOnClickListener(this);
        callSet.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        servicePhone.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        logout.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The commend entry has a listener, but its case does nothing.
            case R.id.commend:
                break;
            case R.id.callSet:
                startActivity(new Intent(SettingActivity.this,CallSettingActivity.class));
                break;
            case R.id.bindPhone:{
                // ValidateActivity receives the current phone and user id as extras.
                Intent intent = new Intent(context, ValidateActivity.class);
                intent.putExtra("phone", UserDataCache.getInstance().getUserInfo().user.phone);
                intent.putExtra("userId", UserDataCache.getInstance().getUserInfo().user.id);
                startActivity(intent);
            }
                break;
            case R.id.modifyPwd:
                startActivity(new Intent(SettingActivity.this,ModifyPasswordActivity.class));
                break;
            case R.id.servicePhone:
                callServicePhone(this);
                break;
            case R.id.aboutMe:
                startActivity(new Intent(SettingActivity.this,AboutMeActivity.class));
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    public static void callServicePhone(final BaseActivity context) {
        // The hotline number is read once, when the dialog is built, and the dial intent uses that
        // captured value.
        final String phone = AppCache.getInstance().getAppConfigInfo().service_phone;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("呼叫服务热线");
        builder.setMessage("服务热线:" + phone);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.requestPermission("是否现在呼叫服务热线", Manifest.permission.CALL_PHONE, new PermissionCallBack() {
                    @Override
                    public void onSuccess() {
                        // The permission is checked again inside onSuccess, because ACTION_CALL
                        // throws a SecurityException when CALL_PHONE is not granted.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            // ACTION_CALL dials the tel: URI right away instead of opening the
                            // dialer.
                            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                        }
                    }
                });
            }
        });
        builder.show();
    }
}
