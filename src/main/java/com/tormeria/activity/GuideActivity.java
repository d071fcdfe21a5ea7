/*
 * Shows a single welcome page. Its start button opens LoginActivity and finishes this screen, so
 * back from login does not return here.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormeria.R;

/**
 * 引导页: a welcome page whose button leads on to login.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
