/*
 * Checks the sizing arithmetic in ImageViewUtil and VideoviewUtil on a fixed 1080x1920 mdpi
 * screen, where dp equals px. Image sizes come from BitmapDrawables of a given pixel size. Video
 * sizes come from metadata registered with ShadowMediaMetadataRetriever under a path, which the
 * utilities read back by that path. Results are compared as "WxH" strings taken from layout params
 * or from a drawable's intrinsic size.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.aa.aipinpin.util.ImageViewUtil;
import com.aa.aipinpin.util.VideoviewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** ImageViewUtil and VideoviewUtil on a 1080x1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class SizingUtilTest {
    /**
     * The activity supplies the screen metrics that the utilities scale against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Drawable drawable(int w, int h) {
        return new BitmapDrawable(null, Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565));
    }

    private ImageView image(int w, int h) {
        ImageView view = new ImageView(activity);
        view.setImageDrawable(drawable(w, h));
        return view;
    }

    /**
     * Reads the layout params the utility set. A view whose params were never set would throw
     * here.
     */
    private static String size(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params.width + "x" + params.height;
    }

    private static String size(Drawable drawable) {
        return drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    /**
     * Values are registered as strings because the retriever returns metadata as strings.
     */
    private static void video(String path, int w, int h) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
    }

    @Test
    public void fitsToScreenOrBoxKeepingRatio() {
        ImageView view = image(2000, 1000);
        // 2000x1000 fitted to width 1080 gives 1080x540. For 500x2000 the height is the limit:
        // 1920 high and 500*1920/2000 = 480 wide. matchWidth ignores height, so 540x2400 becomes
        // 1080x4800. VideoviewUtil.matchWidth sets the full screen size whatever the image ratio.
        ImageViewUtil.matchAll(activity, view);
        assertEquals("1080x540", size(view));
        ImageViewUtil.matchAll(activity, view = image(500, 2000));
        assertEquals("480x1920", size(view));
        ImageViewUtil.matchWidth(activity, view = image(540, 2400));
        assertEquals("1080x4800", size(view));
        VideoviewUtil.matchWidth(activity, view = image(100, 100));
        assertEquals("1080x1920", size(view));

        VideoView videoView = new VideoView(activity);
        video("/sdcard/wide.mp4", 1920, 1080);
        VideoviewUtil.matchAll(activity, videoView, "/sdcard/wide.mp4");
        // 1080*1080/1920 = 607.5, which truncates to 607.
        assertEquals("1080x607", size(videoView));
        LinearLayout box = new LinearLayout(activity);
        box.setLayoutParams(new ViewGroup.LayoutParams(600, 600));
        VideoviewUtil.matchConstraint(activity, videoView, "/sdcard/wide.mp4", box);
        // In a 600x600 box, 600*1080/1920 = 337.5 truncates to 337. The tall video gets the same
        // numbers swapped.
        assertEquals("600x337", size(videoView));
        video("/sdcard/tall.mp4", 1080, 1920);
        VideoviewUtil.matchConstraint(activity, videoView, "/sdcard/tall.mp4", box);
        assertEquals("337x600", size(videoView));
    }

    @Test
    public void fullWidthMatrixTenPercentStepsAndTallShrink() {
        ImageView view = image(540, 100);
        // MATRIX scale type makes the image matrix take effect. The layout gives the view 1080 px
        // of width to fill.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.layout(0, 0, 1080, 1920);
        ImageViewUtil.fetFullScreen(activity, view);
        // A 540-wide drawable needs scale 2 to reach 1080; mapRadius(1) reads back that scale. The
        // 2160-wide drawable below needs 0.5.
        assertEquals(2f, view.getImageMatrix().mapRadius(1), 0);
        view.setImageDrawable(drawable(2160, 100));
        VideoviewUtil.fetFullScreen(activity, view);
        assertEquals(0.5f, view.getImageMatrix().mapRadius(1), 0);
        view.setImageDrawable(drawable(1080, 100));
        // A drawable exactly 1080 wide needs no scaling, so rewind returns an identity matrix.
        assertEquals(new Matrix(), new VideoviewUtil().rewind(activity, view));

        view.setLayoutParams(new ConstraintLayout.LayoutParams(1000, 500));
        // Each step is 10%: 1000x500 grows to 1100x550 and shrinks to 990x495. Shrinking again
        // gives 891 and 445.5, and 445.5 comes out as 446, so the result is rounded rather than
        // truncated.
        ImageViewUtil.biggerDraw(activity, view);
        assertEquals("1100x550", size(view));
        ImageViewUtil.smallerDraw(activity, view);
        assertEquals("990x495", size(view));
        VideoviewUtil.smallerDraw(activity, view);
        assertEquals("891x446", size(view));

        Drawable small = drawable(100, 100);
        // A small drawable is returned as the same instance. 1000x8192 is halved to 500x4096.
        assertSame(small, new ImageViewUtil().smalldarwable(small));
        assertEquals("500x4096", size(new ImageViewUtil().smalldarwable(drawable(1000, 8192))));
        assertEquals("500x4096", size(new VideoviewUtil().smalldarwable(drawable(1000, 8192))));
    }
}
