// Plain stand-in for the Hyphenate chat demo's voice call screen, built in code, so that the app's code
// runs; the chat server can't be had here, so it says so and offers nothing more.
package com.hyphenate.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class VoiceCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("语音通话");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("聊天服务器在此不可用，无法与 " + getIntent().getStringExtra("username") + " 语音通话");
        setContentView(text);
    }
}
