/*
 * Keeps an OkHttp WebSocket open to the chat server for the current user and relays messages
 * between it and the app's activities through broadcasts. onCreate fills in the heartbeat frame
 * and opens the socket on a background thread. On open, the socket is stored, the 15-second
 * heartbeat loop is restarted and a login frame is sent; the first open also registers a
 * permission-protected receiver. Activities send text by broadcasting CHAT_SEND_SERVICE or
 * MAIN_SEND_SERVICE with a "data" extra, which a main-thread handler writes to the socket.
 * Incoming frames with code 200 are rebroadcast inside the package by type, and a failed heartbeat
 * send cancels the socket and opens a new one.
 */
package com.aa.aipinpin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.net.OkhttpManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketChatService extends Service {

    private String TAG = "WebSocketChatService";
    /**
     * 15 × 1000 = 15000 ms. It is also sent to the server as "timeout" in both the heartbeat and
     * login frames.
     */
    private static final long HEART_BEAT_RATE = 15 * 1000;//每隔15秒进行一次对长连接的心跳检测
    /**
     * Default URL; initSocket uses the system property aipinpin.chat.url instead when it is set.
     */
    private static final String WEBSOCKET_HOST_AND_PORT = "http://203.0.113.10:8080";
    /**
     * Null until the first onOpen. onOpen and onDestroy test it to tell whether the receiver has
     * been registered.
     */
    private WebSocket mWebSocket;
    private User user;
    /**
     * 发送到主UI
     */
    public static final String MAIN_SEND_SERVICE = "main_send_service";
    /**
     * 发送到聊天页面UI
     */
    public static final String CHAT_SEND_SERVICE = "chat_send_service";
    /**
     * 向本服务发送聊天广播须持有的权限（签名级，只有本应用持有）
     */
    public static final String CHAT_PERMISSION = "com.aa.aipinpin.permission.CHAT";

    /**
     * Created during construction, so it runs on the service's main looper. It writes each queued
     * string to the socket; any exception is printed and the message is dropped.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                String obj = (String) msg.obj;
                mWebSocket.send(obj);
                Log.e(TAG, "handleMessage 发送消息: " + obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });
    /**
     * Heartbeat frame (type 0, userId, timeout), filled once in onCreate and resent unchanged.
     */
    final JSONObject json = new JSONObject();
    /**
     * Time of the last heartbeat attempt; starting at 0 makes the first check pass.
     */
    private long sendTime = 0L;
    // 发送心跳包
    private Handler mHandler = new Handler();

    /**
     * Reschedules itself every 15 s, and its first run is also delayed 15 s, so the elapsed-time
     * check normally passes. After a failed send the reschedule at the end still runs. onOpen
     * removes pending runs before posting a new one, so only one loop stays active.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                Log.e(TAG, "onsend heart beat if: " + json.toString());
                // OkHttp's send returns false when the message cannot be queued, such as after
                // close, cancel or failure. That result is taken as a broken connection.
                boolean isSuccess = mWebSocket.send(json.toString());//发送心跳消息给服务器，通过发送消息的成功失败来判断长连接的连接状态
                if (!isSuccess) {//长连接已断开
                    mHandler.removeCallbacks(heartBeatRunnable);
                    mWebSocket.cancel();//取消掉以前的长连接
                    new InitSocketThread().start();//创建一个新的连接
                }
                sendTime = System.currentTimeMillis();
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);//每隔一定的时间，对长连接进行一次心跳检测
        }
    };

    /**
     * Login frame: type 1 with userId and timeout. It is posted once per successful open.
     */
    private Runnable loginRunable = new Runnable() {
        @Override
        public void run() {
            JSONObject object = new JSONObject();
            try {
                //{"type":1,"userId":1,"timeout":15000}
                object.put("type", 1);
                object.put("userId", user.getUserId());
                object.put("timeout", HEART_BEAT_RATE);
                mWebSocket.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 初始化websocket连接
     *
     * @throws UnknownHostException
     * @throws IOException
     */
    private void initSocket() throws UnknownHostException, IOException {

        // A read timeout of 0 disables it, so the socket can sit idle between frames.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        // The user id is also sent as the operatorId header on the upgrade request.
        Request request = new Request.Builder().url(System.getProperty("aipinpin.chat.url", WEBSOCKET_HOST_AND_PORT)).addHeader("operatorId", String.valueOf(user.getUserId())).build();
        client.newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // firstOpen is computed before the assignment, so a reconnect sees the old socket
                // and skips registering the receiver twice.
                boolean firstOpen = mWebSocket == null;
                mWebSocket = webSocket;
                // onOpen runs on an OkHttp thread, but removal and posting go through mHandler, so
                // the heartbeat and login still run on the main looper.
                mHandler.removeCallbacks(heartBeatRunnable);//重连时旧的心跳循环仍在，先移除
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
                mHandler.post(loginRunable);//登录socket
                IntentFilter filter = new IntentFilter();
                filter.addAction(CHAT_SEND_SERVICE);
                filter.addAction(MAIN_SEND_SERVICE);
                if (firstOpen) {//重连时接收器已注册
                    // Only senders holding CHAT_PERMISSION can deliver to this receiver.
                    registerReceiver(receiver, filter, CHAT_PERMISSION, null);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                try {
                    // {"data":{"id":80294,"type":100,"operatorId":12,"targetId":1,"time":1576841163546,"content":"在吗","url":"","ext":""},"code":200}
                    Log.e(TAG, "onMessage 收到消息: " + text);
                    JSONObject object = new JSONObject(text);
                    int code = object.getInt("code");
                    // Only code 200 frames are forwarded. Type 4 goes to both the chat UI (msgType
                    // 4) and the main UI; type 100, as in the sample above, goes only to the chat
                    // UI with msgType 3. Other types are ignored.
                    if (code == 200) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (4 == jsonObject.getInt("type")) {
                            Intent intent = new Intent("chat_ui_activity");
                            intent.putExtra("data", text);
                            intent.putExtra("msgType", 4);
                            // setPackage limits delivery to receivers inside this app.
                            intent.setPackage(getPackageName());//只发给本应用
                            sendBroadcast(intent);

                            Intent intent3 = new Intent("MAIN_UI_ACITIVITY");
                            intent3.putExtra("data", text);
                            intent3.setPackage(getPackageName());
                            sendBroadcast(intent3);

                        } else if (100 == jsonObject.getInt("type")) {
                            Intent intent = new Intent("chat_ui_activity");
                            intent.putExtra("data", text);
                            intent.putExtra("msgType", 3);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    } else if (code == 50421) {//重复登陆
                        // The dialog and the toasts are posted to mHandler because onMessage runs
                        // on an OkHttp thread, and UI must be shown from the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                OkhttpManager.showLoginAgainDialog(getApplicationContext());

                            }
                        });
                    } else if (code == 1000) {//参数错误
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (code == -1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "服务器内部错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A frame that is not JSON, or lacks code, data or type, is printed and
                    // dropped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames get only the default handling.
                super.onMessage(webSocket, bytes);
            }


            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // Closing and failure take no action here; a reconnect happens only when a
                // heartbeat send fails.
                super.onFailure(webSocket, t, response);
            }
        });

        // Shuts down this client's dispatcher executor after the connect call has been enqueued.
        // Each reconnect builds a fresh client.
        client.dispatcher().executorService().shutdown();

    }

    /**
     * Writes straight to the socket, bypassing the handler.
     */
    public void sendMessage(String msg) {
        mWebSocket.send(msg);
    }

    /**
     * Both actions are handled the same way: the "data" string is wrapped in a message with what =
     * 1 and queued on handler.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MAIN_SEND_SERVICE.equals(intent.getAction())) {
                Log.i(TAG, "get the broadcast from mainActivity...");
                Message msg = new Message();
                //将接受到的msg消息传递到service，准备发送给服务器
                msg.what = 1;
                msg.obj = intent.getStringExtra("data");
                Log.e(TAG, "onReceiverun mainActivity: " + intent.getStringExtra("data"));
                // Queued for handleMessage, which sends obj on the socket from the main looper.
                handler.sendMessage(msg);
            } else if (CHAT_SEND_SERVICE.equals(intent.getAction())) {
                Log.i(TAG, "get the broadcast from chatActivity...");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = intent.getStringExtra("data");
                Log.e(TAG, "onReceive chatActivity: " + intent.getStringExtra("data"));
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Runs initSocket off the main thread; its declared exceptions are printed and swallowed.
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                initSocket();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The user id from this object goes into the heartbeat frame, the login frame and the
        // request header.
        user = new User(this);
        try {
            json.put("type", 0);
            json.put("userId", user.getUserId());
            json.put("timeout", HEART_BEAT_RATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The connection is opened only after the heartbeat frame is filled in.
        new InitSocketThread().start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "unregister the broadcast receiver...");
        // Stops the heartbeat loop so it no longer sends on the closed socket.
        mHandler.removeCallbacks(heartBeatRunnable);
        // The receiver is registered only on first open, and unregistering a receiver that was
        // never registered throws, hence the null check.
        if (mWebSocket != null) {//连接打开过才注册了接收器
            unregisterReceiver(receiver);
            // Close code 1000 means normal closure.
            mWebSocket.close(1000, null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
