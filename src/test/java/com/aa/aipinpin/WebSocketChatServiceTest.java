/*
 * Runs WebSocketChatService against a local StandInServer whose URL is passed in the system
 * property aipinpin.chat.url. User 7 is the signed-in User, and other users connect as plain
 * OkHttp clients. Messages go to the service as broadcasts on CHAT_SEND_SERVICE or
 * MAIN_SEND_SERVICE. What the service hands on is read from the shadow application's broadcast
 * list by action. LikeTest.waitFor polls a condition until a time limit, because the server and
 * the sockets run on their own threads. Each test gets a fresh server on a free port, and the
 * property is cleared afterwards.
 */
package com.aa.aipinpin;

import static com.aa.aipinpin.LikeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.service.WebSocketChatService;
import com.aa.aipinpin.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** The chat connection against the stand-in chat server, with another user as a plain client. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketChatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because OkHttp listener threads add to the list while the test thread reads
     * it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * The reconnect test replaces this field, so tearDown shuts down whichever server is current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty("aipinpin.chat.url", server.url());
        // The id is stored before any service is created, so the service signs in as 7.
        new User(app).setUserId(7);
    }

    @After
    public void tearDown() {
        System.clearProperty("aipinpin.chat.url");
        server.shutdown();
    }

    /** Another client signed in as userId. */
    private WebSocket login(final long userId) throws InterruptedException {
        // Sends the id in the operatorId header and the JSON login frame, then waits up to 5 s
        // until the server lists the user online.
        Request request = new Request.Builder().url(server.url()).header("operatorId", String.valueOf(userId)).build();
        WebSocket socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        });
        socket.send("{\"type\":1,\"userId\":" + userId + ",\"timeout\":15000}");
        waitFor(5000, () -> server.isOnline(userId));
        return socket;
    }

    private ServiceController<WebSocketChatService> startService() throws InterruptedException {
        ServiceController<WebSocketChatService> service = Robolectric.buildService(WebSocketChatService.class).create();
        // Ready means both connected as 7 and the send receiver registered; a broadcast sent
        // before the receiver exists would be lost.
        waitFor(5000, () -> server.isOnline(7) && !chatReceivers().isEmpty());
        return service;
    }

    /** Receivers of the messages to send, the service's. */
    private List<ShadowApplication.Wrapper> chatReceivers() {
        List<ShadowApplication.Wrapper> wrappers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Keeps only the receivers registered for CHAT_SEND_SERVICE.
            if (wrapper.intentFilter.hasAction(WebSocketChatService.CHAT_SEND_SERVICE)) {
                wrappers.add(wrapper);
            }
        }
        return wrappers;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<>();
        // Returns every broadcast sent so far in this test, in order, filtered by action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    @Test
    public void sendsAndHandsOnMessages() throws Exception {
        WebSocket peer = login(8);
        startService();
        assertTrue(server.isOnline(7));

        Intent send = new Intent(WebSocketChatService.CHAT_SEND_SERVICE);
        // A frame from 7 to 8. The peer receives it wrapped with code 200 and the message under
        // data.
        send.putExtra("data", "{\"type\":100,\"operatorId\":7,\"targetId\":8,\"content\":\"在吗\"}");
        app.sendBroadcast(send);
        waitFor(5000, () -> !received.isEmpty());
        JSONObject reply = new JSONObject(received.get(0));
        assertEquals(200, reply.getInt("code"));
        assertEquals("在吗", reply.getJSONObject("data").getString("content"));
        assertEquals(7, reply.getJSONObject("data").getLong("operatorId"));

        peer.send("{\"type\":100,\"targetId\":7,\"content\":\"你好\"}");
        // A type 100 frame gives one chat_ui_activity broadcast with msgType 3. A type 4 frame
        // gives another chat_ui_activity broadcast, with msgType 4, plus a MAIN_UI_ACITIVITY
        // broadcast with the same data. The wait is for the main broadcast, after which chat has
        // two.
        waitFor(5000, () -> broadcasts("chat_ui_activity").size() == 1);
        peer.send("{\"type\":4,\"targetId\":7,\"content\":\"通知\"}");
        waitFor(5000, () -> broadcasts("MAIN_UI_ACITIVITY").size() == 1);
        List<Intent> chat = broadcasts("chat_ui_activity");
        assertEquals(2, chat.size());
        assertEquals(3, chat.get(0).getIntExtra("msgType", 0));
        assertEquals("你好", new JSONObject(chat.get(0).getStringExtra("data")).getJSONObject("data").getString("content"));
        assertEquals(4, chat.get(1).getIntExtra("msgType", 0));
        assertEquals(chat.get(1).getStringExtra("data"), broadcasts("MAIN_UI_ACITIVITY").get(0).getStringExtra("data"));
        assertTrue(chat.get(1).getStringExtra("data").contains("通知"));
    }

    /** Only holders of the app's signature permission may hand the service messages; what it hands on stays in the app. */
    @Test
    public void chatBroadcastsStayInTheApp() throws Exception {
        WebSocket peer = login(8);
        startService();
        // The receiver is registered with CHAT_PERMISSION, and both broadcasts the service hands
        // on are limited to the app's package.
        assertEquals(WebSocketChatService.CHAT_PERMISSION, chatReceivers().get(0).broadcastPermission);
        peer.send("{\"type\":4,\"targetId\":7,\"content\":\"通知\"}");
        waitFor(5000, () -> broadcasts("MAIN_UI_ACITIVITY").size() == 1);
        assertEquals(app.getPackageName(), broadcasts("chat_ui_activity").get(0).getPackage());
        assertEquals(app.getPackageName(), broadcasts("MAIN_UI_ACITIVITY").get(0).getPackage());
    }

    /** The server goes away and another takes its place: the heartbeat reconnects with one receiver and one heartbeat, which destroy removes. */
    @Test
    public void reconnectKeepsOneReceiverAndHeartbeat() throws Exception {
        ServiceController<WebSocketChatService> service = startService();
        // The new server is started and its URL set before the old one shuts down, so the
        // reconnect reads the new address.
        StandInServer gone = server;
        server = new StandInServer().start(0);
        System.setProperty("aipinpin.chat.url", server.url());
        gone.shutdown();
        Thread.sleep(1000);   // the drop is seen before the first heartbeat; the next comes 15 real seconds later
        waitFor(10000, () -> {
            // Each poll advances main-looper time by 15 s so the heartbeat runs, for up to 10 s of
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
            return server.isOnline(7);
        });
        assertTrue(server.isOnline(7));
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // After reconnecting there is one receiver and one queued message, the heartbeat. Destroy
        // leaves the queue empty.
        assertEquals(1, chatReceivers().size());
        assertEquals(1, queue.internalGetSize());
        service.destroy();
        assertEquals(0, queue.internalGetSize());
    }

    /** The service stops before its connection ever opened. */
    @Test
    public void destroyWithoutConnection() {
        // With the server already down the connection never opens; the test passes if create and
        // destroy throw nothing.
        server.shutdown();
        Robolectric.buildService(WebSocketChatService.class).create().destroy();
    }

    /** 50421 (signed in elsewhere) asks to sign in again; 1000 (unreadable message) toasts 参数错误. */
    @Test
    public void serverErrorCodesToast() throws Exception {
        // Another client signed in as 7 beforehand, so the service's own sign-in as 7 draws the
        // first toast.
        login(7);
        startService();
        waitFor(5000, () -> ShadowToast.shownToastCount() == 1);
        assertEquals("账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());

        Intent send = new Intent(WebSocketChatService.MAIN_SEND_SERVICE);
        // Plain text that is not JSON, sent through MAIN_SEND_SERVICE, draws the second toast.
        send.putExtra("data", "在吗");
        app.sendBroadcast(send);
        waitFor(5000, () -> ShadowToast.shownToastCount() == 2);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }
}
