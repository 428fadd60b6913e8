/*
 * Tests PostVideoActivity from the picker it opens on launch, through the playback controls, to
 * publishing or backing out. A ShadowMediaPlayer create listener records every player the activity
 * makes. receiveResult then feeds a picked video back as the picker's answer. Timed hiding of the
 * control bar is checked by advancing the main looper's clock.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Pick a video, play, pause and seek it, try the upload, publish or go back. */
@RunWith(RobolectricTestRunner.class)
public class PostVideoActivityTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private final PostVideoActivity activity;
    private final ShadowActivity shadow;

    public PostVideoActivityTest() {
        // Registered before the activity is built, so players created during setup are captured
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadowPlayer) -> players.add(player));
        activity = Robolectric.buildActivity(PostVideoActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private Intent pickerIntent() {
        // Needs a pending start-for-result from the activity; each call consumes one, and with
        // none left it fails.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("video/*", pick.intent.getType());
        // The intent is returned so receiveResult answers this exact request.
        assertEquals(9, pick.requestCode);
        return pick.intent;
    }

    @Test
    public void chosenVideoPlaysPausesSeeksAndIsUploaded() {
        String path = new File(activity.getCacheDir(), "clip.mp4").getPath();
        // Gives the picked path an 8000 ms clip for the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        shadow.receiveResult(pickerIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        // the upload went to Qiniu, which refuses it here for want of a token
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传失败"));
        shadowOf(Looper.getMainLooper()).idle();
        // The newest player is the one created for the picked video.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        SeekBar seekBar = activity.findViewById(R.id.sb_video);
        assertEquals(8000, seekBar.getMax());

        View bar = activity.findViewById(R.id.cl_vvbar);
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Playing shows the bar, and it hides again within 2100 ms.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        activity.findViewById(R.id.iv_pause).performClick();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Tapping the video area shows the bar again, and it hides within 5100 ms.
        activity.findViewById(R.id.cl_vv).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        seekBar.setProgress(5000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(5000, player.getCurrentPosition());
        // The seek bar stays at the seek position.
        assertEquals(5000, seekBar.getProgress());

        // Publishing shows its toast and closes the screen.
        activity.findViewById(R.id.bar_right_tv3).performClick();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickOpensThePickerAgainAndBackCloses() {
        // A cancelled pick leads straight to a new picker launch, which the second pickerIntent
        // call checks.
        shadow.receiveResult(pickerIntent(), Activity.RESULT_CANCELED, null);
        pickerIntent();
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals("取消了视频发布", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
