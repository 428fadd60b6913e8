/*
 * Launches each target activity with an intent carrying the given extras, runs it to resumed and
 * reads the text of R.id.tv_detail. This checks that the ID passed as a long is shown, that ACTION
 * 1 on the post screen adds a second line, and that the system notice screen shows its empty text
 * when given no extras.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that adapters, push receivers and the message centre open show what they were opened for. */
@RunWith(RobolectricTestRunner.class)
public class TargetScreensTest {

    private static String shown(Class<? extends Activity> screen, Intent extras) {
        // Extras are copied from the helper intent. Every listed screen must have a TextView with
        // this id, or the cast or lookup fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return ((TextView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.tv_detail)).getText().toString();
    }

    @Test
    public void eachScreenShowsTheIdItWasOpenedWith() {
        assertEquals("用户ID：7", shown(MyInfoActivity.class, new Intent().putExtra("userId", 7L)));
        assertEquals("拼餐ID：8", shown(PincanDetailActivity.class, new Intent().putExtra("id", 8L)));
        assertEquals("帖子ID：9", shown(PostDetailActivity.class, new Intent().putExtra("postUid", 9L)));
        // ACTION 1, passed as an int, adds the line about viewing comments.
        assertEquals("帖子ID：9\n查看评论", shown(PostDetailActivity.class, new Intent().putExtra("postUid", 9L).putExtra("ACTION", 1)));
        assertEquals("暂无系统通知", shown(SystemNotifyActivity.class, new Intent()));
    }
}
