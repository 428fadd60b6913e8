/*
 * Tests push handling under Robolectric. MyJPushMessageReceiver callbacks are called directly with
 * hand-built JPush messages. The destroy and notification-opened actions go out as application
 * broadcasts, so whichever receivers are registered for those actions handle them. Results are
 * read back from the shadow application's queues of started activities and services, and from
 * ShadowLog. Each broadcast is followed by idling the main looper, because delivery is posted
 * there and nothing is started until that runs.
 */
package com.aa.aipinpin;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aa.aipinpin.receiver.MyJPushMessageReceiver;
import com.aa.aipinpin.service.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a message that carries only the extras JSON and hands it to onNotifyMessageOpened. It
     * returns the next started activity, or null when the receiver started none, which is what
     * badExtrasOpenNothing relies on.
     */
    private Intent opened(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = extras;
        new MyJPushMessageReceiver().onNotifyMessageOpened(app, message);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks three things: the target class; that targetId 7 arrives as a long under the key that
     * screen reads; and FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is started
     * from the application context rather than from an activity.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String key) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(7L, intent.getLongExtra(key, 0));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openedNotificationOpensItsTargetScreen() {
        // Type 1 maps to the post screen, 2 to the pincan screen and 3 to the user screen, and
        // each reads the id under a different extra key.
        assertOpens(opened("{\"type\":1,\"targetId\":7}"), PostDetailActivity.class, "postUid");
        assertOpens(opened("{\"type\":2,\"targetId\":7}"), PincanDetailActivity.class, "id");
        assertOpens(opened("{\"type\":3,\"targetId\":7}"), MyInfoActivity.class, "userId");
    }

    @Test
    public void badExtrasOpenNothing() {
        // There are three failure cases: text that is not JSON, a missing targetId, and an unknown
        // type. Each leaves the activity queue empty.
        assertNull(opened("not json"));
        assertNull(opened("{\"type\":1}"));
        assertNull(opened("{\"type\":9,\"targetId\":7}"));
    }

    @Test
    public void operationResultsAreReported() {
        // Each operation gets its own sequence number so the log lines can be matched to calls in
        // order. Only the alias call sets an error code, and only it is reported as failed with
        // that code.
        MyJPushMessageReceiver receiver = new MyJPushMessageReceiver();
        JPushMessage tags = new JPushMessage();
        tags.setSequence(1);
        tags.setTags(Collections.singleton("wuhan"));
        receiver.onTagOperatorResult(app, tags);
        JPushMessage check = new JPushMessage();
        check.setSequence(2);
        check.setCheckTag("wuhan");
        check.setTagCheckStateResult(true);
        receiver.onCheckTagOperatorResult(app, check);
        JPushMessage alias = new JPushMessage();
        alias.setSequence(3);
        alias.setAlias("u42");
        alias.setErrorCode(6002);
        receiver.onAliasOperatorResult(app, alias);
        JPushMessage mobile = new JPushMessage();
        mobile.setSequence(4);
        mobile.setMobileNumber("13800000000");
        receiver.onMobileNumberOperatorResult(app, mobile);

        // Logs come back in call order, all under one tag, so the indexes 0 to 3 follow the four
        // calls above.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TagAliasOperatorHelper");
        assertEquals("sequence 1: tags [wuhan] success", logs.get(0).msg);
        assertEquals("sequence 2: check tag wuhan bound true success", logs.get(1).msg);
        assertEquals("sequence 3: alias u42 failed, errorCode 6002", logs.get(2).msg);
        assertEquals("sequence 4: mobile number 13800000000 success", logs.get(3).msg);
    }

    @Test
    public void destroyBroadcastRestartsTimeService() {
        // TimeServiceTest shows TimeService sending this action when it is destroyed; here the
        // broadcast must lead to TimeService being started again.
        app.sendBroadcast(new Intent("com.aa.aipinpin.destroy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The openPage value is spliced into the JSON unescaped, so it must not contain quotes or
     * backslashes.
     */
    private Intent pushOpened(String openPage) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"openPage\":\"" + openPage + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedPushOpensPageByOpenPage() {
        Intent post = pushOpened("post_detail");
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The whole extra is passed on unchanged to the opened screen.
        assertEquals("{\"openPage\":\"post_detail\"}", post.getStringExtra("cn.jpush.android.EXTRA"));
        assertEquals(ChatActivity.class.getName(), pushOpened("chat").getComponent().getClassName());
        assertEquals(PincanDetailActivity.class.getName(), pushOpened("pincan_detail").getComponent().getClassName());
        // A page name the receiver does not map starts no activity.
        assertNull(pushOpened("home"));
    }
}
