/*
 * Robolectric tests of the chat screen: sending, filtering incoming messages, and a full round
 * trip. The first two tests drive the activity directly and inspect the broadcasts it sends and
 * the TextView rows it adds. The third starts a local chat server, connects a second WebSocket
 * client as user 2, and runs the real chat service alongside the chat screen and MainActivity. A
 * typed message must reach the other client, and a type 4 frame from that client must show in both
 * the chat rows and the message list's unread badge.
 */
package com.aa.aipinpin;

import static com.aa.aipinpin.LikeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.service.WebSocketChatService;
import com.aa.aipinpin.standin.StandInServer;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The chat screen sends through the chat service and shows what comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Set by open(); each test calls open() before touching the screen.
     */
    private ChatActivity chat;

    private void open() {
        // Stores user id 1 before launch, so the screen sends as operator 1; the extras make user
        // 2, "小红", the conversation partner.
        new User(RuntimeEnvironment.getApplication()).setUserId(1);
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", 2L).putExtra("username", "小红").putExtra("userAvatar", "")).setup().get();
    }

    /**
     * Fills the input and presses send, the same path a user takes.
     */
    private void type(String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
    }

    private String shown(int index) {
        LinearLayout messages = chat.findViewById(R.id.ll_messages);
        // Returns null once the index passes the last row, so a test can assert that no further
        // message was shown.
        return index < messages.getChildCount() ? ((TextView) messages.getChildAt(index)).getText().toString() : null;
    }

    private static String message(long from, String content) {
        // A server push as the screen receives it: operatorId is the sender and targetId is the
        // local user 1; content is spliced in raw, so it must contain no quotes.
        return "{\"data\":{\"id\":80294,\"type\":100,\"operatorId\":" + from + ",\"targetId\":1,\"time\":1576841163546,\"content\":\""
                + content + "\",\"url\":\"\",\"ext\":\"\"},\"code\":200}";
    }

    @Test
    public void sendingBroadcastsTheMessageToTheService() throws Exception {
        open();
        // An empty message must not be sent; the single broadcast counted below proves that it was
        // skipped.
        type("");
        type("你好");
        // Robolectric records every broadcast sent from the application, in order.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(WebSocketChatService.CHAT_SEND_SERVICE, sent.get(0).getAction());
        JSONObject data = new JSONObject(sent.get(0).getStringExtra("data"));
        assertEquals(100, data.getInt("type"));
        assertEquals(1, data.getLong("operatorId"));
        assertEquals(2, data.getLong("targetId"));
        assertEquals("你好", data.getString("content"));
        // The screen shows the user's own messages with the "我：" prefix.
        assertEquals("我：你好", shown(0));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void showsOnlyThisConversation() {
        open();
        // A message from user 3 belongs to another conversation and must not appear here.
        chat.sendBroadcast(new Intent("chat_ui_activity").putExtra("data", message(3, "别人")).putExtra("msgType", 3));
        chat.sendBroadcast(new Intent("chat_ui_activity").putExtra("data", message(2, "在吗")).putExtra("msgType", 3));
        // Running the main looper delivers the two broadcasts to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The partner's message is prefixed with the name passed in the intent extras.
        assertEquals("小红：在吗", shown(0));
        assertEquals(null, shown(1));
        // TimeService's notification opens it without extras
        assertEquals("对方", Robolectric.buildActivity(ChatActivity.class).setup().get().getTitle().toString());
    }

    @Test
    public void messagesTravelThroughTheServiceAndTheChatServer() throws Exception {
        StandInServer server = new StandInServer().start(0);
        // Points the chat connection at the local server before the service is created below; it
        // is cleared in finally so later tests do not inherit it.
        System.setProperty("aipinpin.chat.url", server.url());
        // Frames arrive on OkHttp's listener thread; a blocking queue lets the test wait for them
        // with a timeout.
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url()).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        });
        ServiceController<WebSocketChatService> service = null;
        try {
            // The type 1 frame with userId 2 is what the wait below checks when it looks for user
            // 2 to be online.
            other.send("{\"type\":1,\"userId\":2,\"timeout\":15000}");
            open();
            // MainActivity is built so that its message list exists and can receive the type 4
            // frame.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Only create() is called, and the test uses no start command.
            service = Robolectric.buildService(WebSocketChatService.class).create();
            // The test waits until both users are connected; otherwise the send could happen
            // before the service's socket exists.
            waitFor(5000, () -> server.isOnline(1) && server.isOnline(2));
            type("你好");
            // Runs the main looper so the send broadcast reaches the service.
            shadowOf(Looper.getMainLooper()).idle();
            // If nothing arrives within 5 s, poll returns null and the JSON parse fails the test.
            JSONObject got = new JSONObject(received.poll(5, TimeUnit.SECONDS)).getJSONObject("data");
            assertEquals(1, got.getLong("operatorId"));
            assertEquals("你好", got.getString("content"));

            // type 4 is handed to both the chat screen and the message centre
            other.send("{\"type\":4,\"targetId\":1,\"content\":\"在吗\"}");
            RecyclerView list = main.findViewById(R.id.rv_message);
            // Both views update asynchronously: this waits for the second chat row and the list's
            // second entry.
            waitFor(5000, () -> shown(1) != null && list.findViewHolderForAdapterPosition(1) != null);
            assertEquals("小红：在吗", shown(1));
            TextView unread = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_unread);
            assertEquals("1", unread.getText().toString());
        } finally {
            // 1000 is the normal WebSocket close code.
            other.close(1000, null);
            // The service is null if the test failed before it was created.
            if (service != null) service.destroy();
            System.clearProperty("aipinpin.chat.url");
            server.shutdown();
        }
    }
}
