/*
 * Each start command launches one background thread that sleeps one minute and then posts a single
 * message to a main-thread handler. The handler chosen depends on the SDK level. On Android O and
 * later it creates the notification channel, shows a floating overlay button and posts a
 * high-priority notification that opens ChatActivity; below O it posts a similar notification
 * without a channel. The isRun flags are shared between the worker and onDestroy. A worker exits
 * once it has fired or once the service is destroyed. onDestroy removes the overlay and broadcasts
 * the destroy action, and PushServiceReceiver answers that by starting this service again.
 */
package com.aa.aipinpin.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import com.aa.aipinpin.ChatActivity;
import com.aa.aipinpin.R;

import java.util.HashMap;

public class TimeService extends Service {
    /**
     * Serves as both the notification id and the badge number. It is copied from the message's
     * sendingUid, which is 1 for the single worker, so each new notification replaces the one with
     * id 1.
     */
    private int notificationCounter;
    /**
     * Per-worker running flags, indexed from 1. The worker reads them around its sleep, and both
     * the worker and onDestroy clear them.
     */
    private boolean[] isRun;
    /**
     * Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 400, pause 200,
     * vibrate 400.
     */
    long[] vibratetime = new long[]{0, 400, 200, 400};
    /**
     * Used below Android O; handler3 is used on O and later. Both are created in onStartCommand,
     * so their callbacks run on that thread's looper.
     */
    private Handler handler2;
    private Handler handler3;
    /**
     * The overlay currently on screen, kept so the next call or onDestroy can remove it.
     */
    private Button floatingButton;
    /**
     * Channel id passed to both builders; handler3 registers the channel under this id with
     * PUSH_CHANNEL_NAME.
     */
    private static final String PUSH_CHANNEL_ID = "channel_1";
    private static final String PUSH_CHANNEL_NAME = "notify_1";

    @Override
    public void onDestroy() {
        // Clearing every flag makes a sleeping worker break after its sleep instead of posting a
        // notification.
        for (int i = 0; i < isRun.length; i++) {
            isRun[i] = false;
        }
        // Only an overlay that was actually added is removed.
        if (floatingButton != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatingButton);
        }
        // PushServiceReceiver starts TimeService on this action, so the service comes back after
        // being destroyed.
        sendBroadcast(new Intent("com.aa.aipinpin.destroy"));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        HashMap<String, Long> timerMap = new HashMap<>();
        // Two slots; only index 1 gets a worker in the loop below.
        isRun = new boolean[2];

        // Below-O path: builds and posts the notification without creating a channel.
        handler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int num = message.sendingUid;
                notificationCounter = message.sendingUid;
                //创建消息
                NotificationCompat.Builder builder = new NotificationCompat.Builder(TimeService.this.getApplicationContext(), PUSH_CHANNEL_ID);
                // 携带数据
                Bundle bundle = new Bundle();
                // 意图对象
                Intent intent = new Intent(TimeService.this.getApplicationContext(), ChatActivity.class);
                // The intent carries an empty bundle.
                intent.putExtras(bundle);
                // 状态
                builder.setAutoCancel(true);
                // 设置图标
                builder.setSmallIcon(R.drawable.app_logo);
                // 使用默认声音
                builder.setDefaults(Notification.DEFAULT_SOUND);
                // 优先级
                builder.setPriority(Notification.PRIORITY_HIGH);
                // 震动
                builder.setVibrate(vibratetime);
                // 简短信息
                builder.setTicker("小明给你发了一条消息");
                // 设置内容
                builder.setContentText("天天就知道吃吃吃，不能想点别的么？");
                // 内容标题
                builder.setContentTitle("小明");


                // 意图
                PendingIntent pendingIntent = PendingIntent.getActivity(TimeService.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The pending intent above uses request code 0 with FLAG_CANCEL_CURRENT, so any
                // earlier matching pending intent is cancelled and replaced by this one.
                builder.setContentIntent(pendingIntent);

                Notification notification = builder.build();
                // Adds the legacy high-priority flag on top of the builder's setPriority.
                notification.flags |= Notification.FLAG_HIGH_PRIORITY;
                // 发出通知
                notificationManager.notify(notificationCounter, notification);

                // Returning false lets the Handler fall through to its own handleMessage as well.
                return false;
            }
        });
        // O-and-later path: shows the overlay, registers the channel, then posts the notification
        // on it.
        handler3 = new Handler(new Handler.Callback() {
            @SuppressLint("ObsoleteSdkInt")
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean handleMessage(Message message) {
                notificationCounter = message.sendingUid;
                // canDrawOverlays needs API 23. The worker only sends here on O or later, so this
                // check always passes on that path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showFloatingWindow();
                }
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Below O this callback posts no notification.
                if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                    //新建一个NotificationChannel 指定上面我们声明的CHANNELID，还有channel的名字
                    NotificationChannel notificationChannel = new NotificationChannel(
                            PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    //creat notification 来使用创建的notificationchannel
                    if (manager != null) {
                        // On O and later, a notification only shows if its channel exists, so the
                        // channel is created before notify.
                        manager.createNotificationChannel(notificationChannel);
                    }
                    NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext(), PUSH_CHANNEL_ID);
                    //设置跳转的意图
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing ChatActivity and clears
                    // anything above it, instead of stacking a new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Flags are 0 here, unlike handler2's FLAG_CANCEL_CURRENT, so an existing
                    // matching pending intent with request code 0 is reused as is.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                    // setNumber gets notificationCounter, which is 1 for the single worker.
                    builder.setContentIntent(pendingIntent)
                            .setNumber(notificationCounter)//显示数量
                            .setWhen(System.currentTimeMillis()) //创建通知的时间
                            .setSmallIcon(R.drawable.app_logo)
                            .setChannelId(PUSH_CHANNEL_ID)//改变通知的channelID
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setVibrate(vibratetime)
                            ;
                    int num = message.sendingUid;
                    Bundle bundle = new Bundle();
                    builder.setAutoCancel(true);
                // 优先级
                builder.setPriority(Notification.PRIORITY_HIGH);
                // 简短信息
                builder.setTicker("小明给你发了一条消息");
                // 设置内容
                builder.setContentText("天天就知道吃吃吃，不能想点别的么？");
                // 内容标题
                builder.setContentTitle("小明");

                    Notification notification =builder.build();
                    notification.flags |=  Notification.FLAG_HIGH_PRIORITY;
                    // Posting under id notificationCounter replaces any earlier notification with
                    // the same id.
                    if (manager != null) {
                        manager.notify(notificationCounter,notification);
                    }

                }
                return false;
            }
        });
        // The loop body runs once (i = 0), so one worker starts with finalI = 1. It sleeps 1 ×
        // 60000 ms, which is one minute, before firing.
        for (int i = 0; i < 1; i++){
            isRun[i + 1] = true;
            final int finalI = i + 1;
            Log.e("time", "run: " + finalI + "" + i);
           new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // The flag is checked both before and after the sleep, so a destroy during
                        // the wait suppresses the notification.
                        if (!isRun[finalI]) break;
                            //通知dialog的循环
                            try {
                                Thread.sleep(finalI * 60000);
                            } catch (InterruptedException e) {
                                // An interrupt only ends the sleep early; the flag check below
                                // still decides whether to post.
                                e.printStackTrace();
                            }
                            if (!isRun[finalI]) break;
                            Message message = new Message();
                            // 消息的id
                            message.sendingUid = finalI;
                        // handler3 is picked on O and later, handler2 below it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            handler3.sendMessage(message);
                            Log.e("time", "run:++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ " + finalI );
                            // The worker clears its own flag after sending, so the next loop
                            // iteration breaks and the timer fires only once.
                            isRun[finalI]=false;
                        } else {
                            handler2.sendMessage(message);
                            isRun[finalI]=false;
                        }
                    }
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFloatingWindow() {
        // Without overlay permission nothing is shown, and floatingButton is left unchanged.
        if (Settings.canDrawOverlays(this)) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Button button = new Button(getApplicationContext());
            button.setText("Floating Window");
            button.setBackgroundColor(Color.BLUE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O onward overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
                // TYPE_SYSTEM_ALERT.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            // A fixed 500 by 100 pixel button, placed at x = 300, y = 300.
            layoutParams.width = 500;
            layoutParams.height = 100;
            layoutParams.x = 300;
            layoutParams.y = 300;
            // The previous button is removed first, so repeated calls keep at most one overlay.
            if (floatingButton != null) {
                windowManager.removeView(floatingButton);
            }
            windowManager.addView(button, layoutParams);
            // Stored so the next call or onDestroy can remove it.
            floatingButton = button;
        }
    }
}
