/*
 * Gives subclasses a toolbar with a back button, one reusable progress dialog, confirm dialogs,
 * runtime permission requests and logout. requestPermission stores a one-shot callback, may first
 * explain itself through showAlertDialog, then asks with REQUEST_PERMISSION.
 * onRequestPermissionsResult runs and clears that callback for this code only. The batch
 * requestPermissions uses REQUEST_PERMISSIONS, and its results trigger no callback.
 */
package com.tormeria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：标题栏、进度框、提示框、权限申请、退出登录
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Request code for the batch request; results carrying it get no handling here.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Request code for a single permission; only results carrying it run the stored callback.
     */
    private static final int REQUEST_PERMISSION = 101;
    /**
     * 应用用到的危险权限，启动主界面时一次申请
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Refers to this activity, for subclasses and anonymous listeners that need an Activity.
     */
    protected Activity context = this;
    private ProgressDialog progressDialog;
    /**
     * Holds at most one pending callback; a second requestPermission before the answer comes
     * replaces the first.
     */
    private PermissionCallBack permissionCallBack;

    public interface PermissionCallBack {
        void onSuccess();
    }

    /**
     * 设置布局中 R.id.toolbar 为标题栏，返回键关闭界面；没有标题栏时返回 null
     */
    public Toolbar setToolbarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        // A null title is shown as empty text.
        toolbar.setTitle(title == null ? "" : title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbar;
    }

    public void showProgressDialog(String message) {
        // Showing a dialog on a finishing activity can fail with a bad window token, so the call
        // is dropped instead.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused; later calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Touches outside the dialog are ignored, but the back key can still cancel it.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertDialog(String title, String message, String positive, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        // Only the positive button gets the listener; 取消 just closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton("取消", null)
                .show();
    }

    public boolean selfPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请应用用到的所有未授予的权限
     */
    public void requestPermissions() {
        // Gathers only the ungranted permissions, so when all are granted no system dialog
        // appears.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!selfPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * 已授权直接回调；否则申请权限（曾被拒绝时先用 message 说明），授权后回调
     */
    public void requestPermission(String message, final String permission, PermissionCallBack callBack) {
        // When the permission is already granted, the callback runs at once and nothing is stored.
        if (selfPermissionGranted(permission)) {
            callBack.onSuccess();
            return;
        }
        permissionCallBack = callBack;
        // True after an earlier denial. The explanation is shown first, and the system request
        // starts only on 确定. Pressing 取消 leaves the callback stored until a later result arrives.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog("权限申请", message, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, REQUEST_PERMISSION);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is taken and cleared before the result is checked, so a denial also drops
        // it and it runs at most once.
        if (requestCode == REQUEST_PERMISSION && permissionCallBack != null) {
            PermissionCallBack callBack = permissionCallBack;
            permissionCallBack = null;
            // Checks only the first result, because a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callBack.onSuccess();
            }
        }
    }

    /**
     * 退出登录：清除账号、退出拨号模块，回到登录界面
     */
    public void logout() {
        // Clears the account and exits the dialer module before the login screen starts.
        UserDataCache.getInstance().clearAll();
        LinphoneHelper.exit();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back cannot
        // return to screens that need a signed-in user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the dialog is dismissed while its window still exists.
        cancelProgressDialog();
        super.onDestroy();
    }
}
