/*
 * Shows a detail screen whose only text is the "id" extra it was opened with, or 0 when the intent
 * carries none.
 */
package com.aa.aipinpin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 拼餐详情：显示打开时收到的拼餐id。
 */
public class PincanDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitle("拼餐详情");
        TextView tv_detail = findViewById(R.id.tv_detail);
        tv_detail.setText("拼餐ID：" + getIntent().getLongExtra("id", 0));
    }
}
