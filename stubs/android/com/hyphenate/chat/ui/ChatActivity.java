// Plain stand-in for the Hyphenate chat demo's chat screen, built in code, so that the app's code
// runs; the chat server can't be had here, so it says so and offers nothing more.
package com.hyphenate.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("聊天");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("聊天服务器在此不可用，无法与 " + getIntent().getStringExtra("userId") + " 聊天");
        setContentView(text);
    }
}
