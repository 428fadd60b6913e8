/*
 * Receives push SDK callbacks and routes a tapped notification to a screen. Results of tag,
 * tag-check, alias and mobile-number operations go to the shared TagAliasOperatorHelper singleton
 * first, then to the superclass's default handling. When a notification is opened, its extras
 * string is parsed as JSON for an integer "type" and a long "targetId". Type 1 opens a post, type
 * 2 opens a pincan entry and type 3 opens a user profile, each carrying targetId under its own
 * extra name.
 */
package com.aa.aipinpin.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;

import com.aa.aipinpin.MyInfoActivity;
import com.aa.aipinpin.PincanDetailActivity;
import com.aa.aipinpin.PostDetailActivity;
import com.aa.aipinpin.util.TagAliasOperatorHelper;

import org.json.JSONObject;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper sees each result before the superclass handling runs; the same order is kept
        // in the three callbacks below.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {

        super.onNotifyMessageOpened(context, message);

        Log.e("abc-------------------", message.notificationExtras);
        // The raw extras string is handed over unchecked; if it is not JSON or lacks either key,
        // openNotification logs the error and opens nothing.
        openNotification(context, message.notificationExtras);
    }

    private void openNotification(Context context, String json) {
        int type;
        long targetId;
        try {
            // Both keys are required, because getInt and getLong throw when a key is missing or
            // not numeric. For example, {"type":1} with no targetId lands in the catch and
            // returns.
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.getInt("type");
            targetId = jsonObject.getLong("targetId");
        } catch (Exception e) {
            Logger.e("Constraints", "Unexpected: extras is not a valid json", e);
            return;
        }
        // Any type other than 1, 2 or 3 falls through, and no activity is started.
        if (type == 1) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            // The id goes in as a long, under postUid here, id for pincan and userId for profile.
            intent.putExtra("postUid", targetId);
            // NEW_TASK is set because the context is a receiver context, not an Activity, and
            // Android requires this flag to start an activity from outside one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(context, PincanDetailActivity.class);
            intent.putExtra("id", targetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type == 3) {
            Intent intent = new Intent(context, MyInfoActivity.class);
            intent.putExtra("userId", targetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


}
