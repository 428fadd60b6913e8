/*
 * Starts TimeService and waits in real time for its first notification, idling the main looper
 * throughout so posted work runs. The notification must come no sooner than about 59 s and within
 * 75 s. The test then checks its channel and title, checks that a Button was added to the window
 * manager as an overlay, and checks that destroy broadcasts the action that PushReceiversTest
 * shows restarting the service.
 */
package com.aa.aipinpin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;

import com.aa.aipinpin.service.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

    @Test
    public void chatNoticeAMinuteAfterStartAndBroadcastOnDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting overlay permission lets the service add its window view.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // nanoTime is monotonic, so the elapsed time does not jump if the wall clock changes.
        long start = System.nanoTime() / 1000000; // elapsed time, whatever the wall clock does
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        // Polls every 200 ms until the first notification or 75 s, whichever comes first.
        while (notifications.size() == 0 && System.nanoTime() / 1000000 - start < 75000) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Allows 1 s of slack under the one-minute delay.
        assertTrue(System.nanoTime() / 1000000 - start >= 59000);
        Notification notice = notifications.getAllNotifications().get(0);
        assertEquals("channel_1", notice.getChannelId());
        assertEquals("小明", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(windows)).getViews().get(0) instanceof Button);

        service.destroy();
        // The test reads the first broadcast, so the service must broadcast nothing before this
        // one.
        assertEquals("com.aa.aipinpin.destroy", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
