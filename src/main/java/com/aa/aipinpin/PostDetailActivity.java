/*
 * Shows a detail screen with the "postUid" extra, or 0 when it is missing. It adds a line asking
 * to view comments when the ACTION extra is 1.
 */
package com.aa.aipinpin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 帖子详情：显示打开时收到的帖子id，ACTION 为1时表示要看评论。
 */
public class PostDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitle("帖子详情");
        TextView tv_detail = findViewById(R.id.tv_detail);
        String text = "帖子ID：" + getIntent().getLongExtra("postUid", 0);
        // ACTION 1 来自评论图标和评论数
        if (getIntent().getIntExtra("ACTION", 0) == 1) {
            text += "\n查看评论";
        }
        tv_detail.setText(text);
    }
}
