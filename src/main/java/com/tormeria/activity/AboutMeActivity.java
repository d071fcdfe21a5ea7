/*
 * Shows the app's launcher icon from the package manager, its name, and "V" plus its version name
 * from AppInfoUtil, under a toolbar whose back button closes the screen.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.util.AppInfoUtil;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutMeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        setToolbarTitle("关于我们");
        ((ImageView) findViewById(R.id.appIcon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.appName)).setText(AppInfoUtil.getInstance().getAppName());
        ((TextView) findViewById(R.id.appVersion)).setText("版本号：V" + AppInfoUtil.getInstance().getVersionName());
    }
}
