// Plain stand-in for the Linphone SIP engine: its in-call screen, built in code, so that the app's
// code runs; it shows "正在呼叫" with the number of the call in progress and a hang-up button.
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView state = new TextView(this);
        state.setText("正在呼叫");
        state.setTextSize(22);
        root.addView(state);
        String name = LinphoneManager.getInstance().getCallName();
        if (!TextUtils.isEmpty(name)) {
            TextView nameView = new TextView(this);
            nameView.setText(name);
            nameView.setTextSize(20);
            root.addView(nameView);
        }
        TextView number = new TextView(this);
        number.setText(LinphoneManager.getInstance().getCallNumber());
        number.setTextSize(20);
        root.addView(number);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        root.addView(hangUp);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    private void hangUp() {
        LinphoneManager.getInstance().terminateCall();
        finish();
    }
}
