/*
 * Shows a system-notice screen with fixed no-notices text. It reads nothing from its intent.
 */
package com.aa.aipinpin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 系统通知。
 */
public class SystemNotifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitle("系统通知");
        TextView tv_detail = findViewById(R.id.tv_detail);
        tv_detail.setText("暂无系统通知");
    }
}
