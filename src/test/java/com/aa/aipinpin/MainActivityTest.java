/*
 * Launches MainActivity the way the launcher does, then checks the services it starts and the
 * message list rv_message. receive() broadcasts a JSON chat message from a given user and drains
 * the main looper, so the list has updated before row() reads a view holder.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aa.aipinpin.service.TimeService;
import com.aa.aipinpin.service.WebSocketChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts the services and shows the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    private final RecyclerView list = main.findViewById(R.id.rv_message);

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void receive(long from, String content) {
        // operatorId carries the sender; two messages from user 2 end up in a single row.
        main.sendBroadcast(new Intent("MAIN_UI_ACITIVITY").putExtra("data", "{\"data\":{\"id\":1,\"type\":4,\"operatorId\":"
                + from + ",\"targetId\":1,\"time\":1576841163546,\"content\":\"" + content + "\",\"url\":\"\",\"ext\":\"\"},\"code\":200}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchStartsServicesAndShowsTheSystemEntry() {
        // Services come back in the order they were started: WebSocketChatService first, then
        // TimeService.
        Intent first = shadowOf(main.getApplication()).getNextStartedService();
        Intent second = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(WebSocketChatService.class.getName(), first.getComponent().getClassName());
        assertEquals(TimeService.class.getName(), second.getComponent().getClassName());
        // Before any message, only the system row exists, and its unread badge is hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("系统通知", text(row(0), R.id.tv_name));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.tv_unread).getVisibility());
    }

    @Test
    public void messagesMakeUnreadRowsThatOpenTheirScreens() {
        receive(2, "在吗");
        receive(2, "吃饭了吗");
        // Two messages from the same sender add one row, not two.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("吃饭了吗", text(row(1), R.id.tv_content));
        // The badge counts both messages, while the row shows the latest content.
        assertEquals("2", text(row(1), R.id.tv_unread));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_unread).getVisibility());

        row(0).performClick();
        assertEquals(SystemNotifyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the sender's id as a long and an empty avatar.
        assertEquals(2L, chat.getLongExtra("userId", 0));
        assertEquals("", chat.getStringExtra("userAvatar"));
    }
}
