// Plain stand-in for the Hyphenate EaseUI kit: its message dialog so that the app's code runs;
// a plain AlertDialog showing the given string with an OK button.
package com.hyphenate.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, int msgId) {
        super(context);
        setTitle("提示");
        setMessage(context.getString(msgId));
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
