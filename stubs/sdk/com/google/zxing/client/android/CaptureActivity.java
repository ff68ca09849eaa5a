// Plain stand-in for ZXing's CaptureActivity scan screen: there is no camera scanning here; it says so and returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("此设备上没有扫码功能（无摄像头）");
        setContentView(tv);
        setResult(RESULT_CANCELED);
    }
}
