/*
 * Shows a detail screen whose only text is the userId extra it was opened with, or 0 when the
 * intent carries none.
 */
package com.aa.aipinpin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 用户信息：显示打开时收到的用户id。
 */
public class MyInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitle("用户信息");
        TextView tv_detail = findViewById(R.id.tv_detail);
        tv_detail.setText("用户ID：" + getIntent().getLongExtra("userId", 0));
    }
}
