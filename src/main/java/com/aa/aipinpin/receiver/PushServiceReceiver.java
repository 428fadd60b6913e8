/*
 * Handles incoming broadcasts. A "com.aa.aipinpin.destroy" action starts TimeService, and
 * TimeService sends that action from its own onDestroy. Every broadcast that has extras gets its
 * push title, alert and extra string logged. A notification-opened broadcast also has its extra
 * string parsed as JSON, and the screen named by "openPage" is opened: chat, post detail or pincan
 * detail. The whole received extras bundle is copied into the launched activity's intent.
 */
package com.aa.aipinpin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.helper.Logger;

import com.aa.aipinpin.ChatActivity;
import com.aa.aipinpin.PincanDetailActivity;
import com.aa.aipinpin.PostDetailActivity;
import com.aa.aipinpin.service.TimeService;

import java.util.Objects;

import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // requireNonNull throws if the broadcast has no action, so an action-less intent stops
        // onReceive here.
        if (Objects.requireNonNull(intent.getAction()).equals("com.aa.aipinpin.destroy")) {
            Intent i = new Intent(context, TimeService.class);
            context.startService(i);
        }

        Bundle bundle = intent.getExtras();
        Log.d("Constraints", "onReceive - " + intent.getAction() + ", extras: " );
        // Runs for every action, including the destroy action; a null bundle just returns early.
        receivingNotification(context, bundle);
        // Opening needs both a bundle and the opened action; other actions are only logged.
        if (bundle != null && "cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            openNotification(context, bundle);
        }
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // broadcasts without extras (e.g. the destroy broadcast) carry nothing to log
        if (bundle == null) {
            return;
        }
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Logger.d("Constraints", " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Logger.d("Constraints", "msg : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Logger.d("Constraints", "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {

        String extra = bundle.getString("cn.jpush.android.EXTRA");
        String openPage;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // optString yields an empty string when openPage is absent, so the notification
            // matches no branch below and opens nothing. Unparseable extras reach the catch
            // instead and return.
            openPage = jsonObject.optString("openPage");
            String s="Unexpected: extras is not a valid json"+bundle.toString();
            Logger.e("Constraints",s);
        } catch (Exception e) {
            Logger.e("Constraints", "Unexpected: extras is not a valid json", e);
            return;
        }
        if ("chat".equals(openPage)) {
            Intent mIntent = new Intent(context, ChatActivity.class);
            // The whole received bundle, raw push keys included, is copied, so the target activity
            // gets the same extras this receiver saw.
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mIntent);
        } else if ("post_detail".equals(openPage)) {
            Intent mIntent = new Intent(context, PostDetailActivity.class);
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } else if ("pincan_detail".equals(openPage)) {
            Intent mIntent = new Intent(context, PincanDetailActivity.class);
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }
}
