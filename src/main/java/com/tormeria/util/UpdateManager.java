/*
 * Offers an app update in three steps. updatePrompt shows a dialog whose update button calls
 * download; download shows a progress dialog that cannot be cancelled while DownloadFileAsync
 * fetches downloadUrl; install then hands the saved file to the system package installer. The one
 * context passed in is used for both dialogs and for the install intent.
 */
package com.tormeria.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.tormeria.DownloadFileAsync;

import java.io.File;

/**
 * 版本更新：提示框确认后下载安装包，下载完成交给系统安装器
 */
public class UpdateManager {
    private Context context;
    private String description;
    private String downloadUrl;

    public UpdateManager(Context context, String description, String downloadUrl) {
        this.context = context;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    /**
     * cancelable 为 false 时没有“以后再说”，也不能点外部关闭
     */
    public void updatePrompt(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(description)
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update button always starts the download, whether or not the dialog
                        // could be cancelled.
                        download();
                    }
                });
        if (cancelable) {
            // A null listener just closes the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载新版本...");
        // Not cancelable, so the user waits until the download reports back.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new DownloadFileAsync(context, downloadUrl, new DownloadFileAsync.DownloadLitenner() {
            @Override
            public void onFilsh(String path) {
                progressDialog.dismiss();
                // A null path means the download failed; the progress dialog is already dismissed
                // in either case.
                if (path == null) {
                    ToastUtil.show("下载失败，请稍后重试。");
                } else {
                    install(new File(path));
                }
            }
        }).execute(downloadUrl);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
