// Stand-in for the ZBar scanner's capture screen (com.zbar.zxing): there is no camera, so it only says
// so; back closes it.
package com.zbar.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class QrCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setText("此设备没有可用的摄像头，无法扫描二维码");
        setContentView(text);
    }
}
