// Plain stand-in for the Hyphenate chat demo's base screen: the base of the app's friend screens
// so that the app's code runs; back(View), the title bar's back button handler, closes the screen.
package com.hyphenate.chat.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

    public void back(View view) {
        finish();
    }
}
