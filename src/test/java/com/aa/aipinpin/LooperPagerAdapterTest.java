/*
 * Tests LooperPagerAdapter inside a ViewPager set as the activity's content. It covers an
 * unlimited mode that repeats the pictures over Integer.MAX_VALUE pages, a limited mode, the empty
 * case, and pages that play a video through MediaPlayer. Pictures come from a MockWebServer whose
 * dispatcher sizes each PNG from the request path, so a bitmap's width tells which URL a page
 * loaded. Video tests register clip durations with ShadowMediaPlayer and read the adapter's public
 * fields iv_play, iv_pause_and_play, player and handler directly. They advance the main looper's
 * clock to check timed hiding and polling.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aa.aipinpin.adapter.LooperPagerAdapter;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The endless carousel of pictures and its video page. */
@RunWith(RobolectricTestRunner.class)
public class LooperPagerAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private ViewPager pager(LooperPagerAdapter adapter) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(adapter);
        // Setting the pager as content attaches it, so it builds its first pages when the looper
        // runs.
        activity.setContentView(pager);
        return pager;
    }

    @Test
    public void picturePagesRepeatWithoutEndAndShowTheirPictures() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The width is the number between the leading slash and the first dot: /30.png
                // gives 30 and /50.png gives 50.
                int width = Integer.parseInt(request.getPath().substring(1, request.getPath().indexOf('.')));
                return new MockResponse().setBody(new Buffer().write(ImageCacheTest.png(width, 40)));
            }
        });
        LooperPagerAdapter adapter = new LooperPagerAdapter();
        adapter.setData(Arrays.asList(server.url("/30.png").toString(), server.url("/50.png").toString()),
                activity, 2, "", true);
        ViewPager pager = pager(adapter);
        // Unlimited mode reports Integer.MAX_VALUE pages, while getDataRealSize keeps the list
        // size of 2.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertEquals(2, adapter.getDataRealSize());

        // page 7 is the second picture again
        ImageView picture = ((View) adapter.instantiateItem(pager, 7)).findViewById(R.id.iv_detail);
        assertEquals(ImageView.ScaleType.CENTER_CROP, picture.getScaleType());
        // The picture loads in the background; this idles the main looper until a bitmap arrives
        // or 5 s pass.
        LikeTest.waitFor(5000, () -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        // Width 50 identifies the second URL, so with two pictures page 7 lands on index 1, as 7 %
        // 2 = 1.
        assertEquals(50, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        adapter.setData(Arrays.asList("x"), activity, 1, "", false);
        // With one entry and false, the count is exactly one, and the page is fitted rather than
        // cropped.
        assertEquals(1, adapter.getCount());
        ImageView fitted = ((View) adapter.instantiateItem(pager, 0)).findViewById(R.id.iv_detail);
        assertEquals(ImageView.ScaleType.FIT_CENTER, fitted.getScaleType());

        // an empty list has no page to build, unlimited or not
        adapter.setData(Arrays.asList(), activity, 1, "", true);
        assertEquals(0, adapter.getCount());
        // Attaching and idling must not build a page for an empty list; the test passes if neither
        // call throws.
        pager(adapter);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPagePlaysPausesSeeksAndIsReleasedWhenDestroyed() throws Exception {
        String video = "http://127.0.0.1:1/clip.mp4";
        // Gives the shadow player a 10000 ms clip with no preparation delay, so preparing this
        // data source succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
        LooperPagerAdapter adapter = new LooperPagerAdapter();
        adapter.setData(Arrays.asList("http://127.0.0.1:1/cover.png", "http://127.0.0.1:1/b.png"),
                activity, 4, video, true);
        ViewPager pager = pager(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // the pager builds pages 0 and 1 itself; only page 0 is the video
        View page = pager.findViewById(R.id.pager_item);
        // After the looper runs, the player is ready: the loading bar is gone, play is shown, and
        // the seek bar spans the 10000 ms clip.
        assertEquals(View.GONE, page.findViewById(R.id.video_progressbar).getVisibility());
        assertEquals(View.VISIBLE, adapter.iv_play.getVisibility());
        assertEquals(10000, ((SeekBar) page.findViewById(R.id.sb_video)).getMax());

        // Play starts the player, hides the cover picture and shows the control bar.
        adapter.iv_play.performClick();
        assertTrue(adapter.player.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.iv_detail).getVisibility());
        View bar = page.findViewById(R.id.cl_vvbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 2100 ms of simulated time is enough for the bar to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // The same button pauses playback and then shows the play icon.
        adapter.iv_pause_and_play.performClick();
        assertFalse(adapter.player.isPlaying());
        assertEquals(R.drawable.ic_action_playback_play,
                shadowOf(adapter.iv_pause_and_play.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = page.findViewById(R.id.sb_video);
        seekBar.setProgress(6000);
        // Calling onStopTrackingTouch directly stands in for the end of a drag; the seek takes
        // effect within 150 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(6000, adapter.player.getCurrentPosition());

        adapter.iv_pause_and_play.performClick();
        assertTrue(adapter.player.isPlaying());
        MediaPlayer played = adapter.player;
        // Destroying the page releases its player, which ShadowMediaPlayer reports as END.
        adapter.destroyItem(pager, 0, page);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        // nothing keeps polling the progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A next task time of zero means the main looper has nothing left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Clears the adapter's handler so nothing it still holds runs into another test.
        adapter.handler.removeCallbacksAndMessages(null);
    }

    @Test
    public void neighbouringVideoPagesEachUseTheirOwnPlayer() {
        String video = "http://127.0.0.1:1/one.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
        LooperPagerAdapter adapter = new LooperPagerAdapter();
        adapter.setData(Arrays.asList("http://127.0.0.1:1/cover.png"), activity, 4, video, true);
        ViewPager pager = pager(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // one picture: pages 0 and 1 are both videos, and page 0 is on screen
        View play = pager.getChildAt(0).findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Starting play on page 0 hides only that page's button; page 1's stays visible, so the
        // pages do not share controls.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pager.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        adapter.handler.removeCallbacksAndMessages(null);
    }
}
