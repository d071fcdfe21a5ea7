package com.tormeria.activity.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormeria.R;

/**
 * 提示对话框: a title, the caller's content view and one 确定 button whose click goes to the
 * caller's listener (which dismisses the dialog itself).
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, String title, View content, View.OnClickListener okListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        ((FrameLayout) findViewById(R.id.dialogContent)).addView(content);
        findViewById(R.id.dialogOk).setOnClickListener(okListener);
    }
}
