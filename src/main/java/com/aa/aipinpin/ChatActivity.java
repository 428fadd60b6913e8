/*
 * Runs a one-to-one chat screen. Outgoing text is packed into a JSON object, broadcast to the
 * WebSocketChatService send action and shown right-aligned at once. Incoming broadcasts on the
 * "chat_ui_activity" action are parsed, and only those whose operatorId matches the peer's userId
 * are shown left-aligned. Both paths end in addMessage, which appends a TextView and scrolls down
 * to it. The receiver is registered in onCreate and released in onDestroy, so incoming messages
 * reach the screen only while the activity exists.
 */
package com.aa.aipinpin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.service.WebSocketChatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与一个用户的聊天：消息经广播交给 WebSocketChatService 发送，服务转来的本会话消息显示在列表中。
 */
public class ChatActivity extends AppCompatActivity {

    // 对方id（从通知打开时没有）
    private long userId;
    private String username;
    private LinearLayout ll_messages;
    private ScrollView sv_messages;
    private EditText et_message;

    /**
     * Expects the extra "data" to hold a JSON object whose nested "data" object carries operatorId
     * and content. A missing operatorId or malformed JSON throws JSONException, which is only
     * logged, and the message is dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("data")).getJSONObject("data");
                if (data.getLong("operatorId") == userId) {
                    addMessage(username + "：" + data.optString("content"), Gravity.START);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Defaults to 0 when the intent has no userId. In that case only messages with operatorId
        // 0 are shown, and outgoing messages target 0.
        userId = getIntent().getLongExtra("userId", 0);
        username = getIntent().getStringExtra("username");
        if (username == null) {
            username = "对方";
        }
        setTitle(username);
        ll_messages = findViewById(R.id.ll_messages);
        sv_messages = findViewById(R.id.sv_messages);
        et_message = findViewById(R.id.et_message);
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        registerReceiver(receiver, new IntentFilter("chat_ui_activity"));
    }

    private void send() {
        String content = et_message.getText().toString();
        if (content.isEmpty()) {
            return;
        }
        // Sends type 100, with this device's own user id as operatorId and the peer as targetId.
        // If a put fails, the exception is only logged and the partly filled object is still
        // broadcast.
        JSONObject object = new JSONObject();
        try {
            object.put("type", 100);
            object.put("operatorId", new User(this).getUserId());
            object.put("targetId", userId);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(WebSocketChatService.CHAT_SEND_SERVICE);
        intent.putExtra("data", object.toString());
        sendBroadcast(intent);
        // The message is echoed locally before any reply arrives, so the row appears whether or
        // not the service delivers it.
        addMessage("我：" + content, Gravity.END);
        et_message.setText("");
    }

    private void addMessage(String text, int gravity) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(gravity);
        ll_messages.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Posted so the scroll runs after the new row has been laid out. Scrolling straight away
        // would stop short of the row just added.
        sv_messages.post(new Runnable() {
            @Override
            public void run() {
                sv_messages.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
