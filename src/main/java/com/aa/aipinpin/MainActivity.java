/*
 * Opens the message centre. It starts the chat and timer services, fills a RecyclerView with a
 * fixed system-notice row at index 0, and listens for "MAIN_UI_ACITIVITY" broadcasts. Each
 * broadcast finds the sender's row by operatorId, or appends a new one. It then stores the last
 * content and time, adds one to the unread count and refreshes the adapter. The list and adapter
 * are fields shared between onCreate and the receiver, which Android runs on the main thread.
 */
package com.aa.aipinpin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aa.aipinpin.adapter.MessageListAdapter;
import com.aa.aipinpin.entity.MessageListItem;
import com.aa.aipinpin.service.TimeService;
import com.aa.aipinpin.service.WebSocketChatService;
import com.aa.aipinpin.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 启动页：启动聊天和定时服务，显示消息中心（第0行为系统通知）。
 */
public class MainActivity extends AppCompatActivity {

    private List<MessageListItem> messageLists = new ArrayList<>();
    private MessageListAdapter messageListAdapter = new MessageListAdapter();

    // 聊天服务转来的新消息：更新发送者的会话行并计为未读
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("data")).getJSONObject("data");
                long operatorId = data.getLong("operatorId");
                MessageListItem item = null;
                // The search starts at 1 to skip the system row, whose userId stays 0. A sender
                // with id 0 therefore gets its own row instead of overwriting the system entry.
                for (int i = 1; i < messageLists.size(); i++) {
                    if (messageLists.get(i).userId == operatorId) {
                        item = messageLists.get(i);
                        break;
                    }
                }
                if (item == null) {
                    // New rows get an empty avatar and no userName.
                    item = new MessageListItem();
                    item.userId = operatorId;
                    item.userAvatar = "";
                    messageLists.add(item);
                }
                item.content = data.optString("content");
                // optLong returns 0 when "time" is missing, so the row then shows the epoch as
                // formatted by StringUtil.
                item.messegeTime = StringUtil.getTimeymdhm(new Date(data.optLong("time")));
                item.unread++;
                messageListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("消息中心");
        startService(new Intent(this, WebSocketChatService.class));
        startService(new Intent(this, TimeService.class));

        // Row 0 is the system entry, and the receiver's lookup starts past it.
        MessageListItem system = new MessageListItem();
        system.userName = "系统通知";
        system.content = "查看系统通知";
        messageLists.add(system);
        RecyclerView rv_message = findViewById(R.id.rv_message);
        rv_message.setLayoutManager(new LinearLayoutManager(this));
        messageListAdapter.setMessageLists(messageLists, this);
        rv_message.setAdapter(messageListAdapter);

        registerReceiver(receiver, new IntentFilter("MAIN_UI_ACITIVITY"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
