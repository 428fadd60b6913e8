/*
 * Robolectric tests that draw the post list and the picture pager into bitmaps while a local
 * server returns the same red 64x64 PNG for every request. Drawing is repeated until a condition
 * holds, giving the image loader's background threads and the main looper time to finish. The post
 * test checks that the picture click starts nothing before the pictures load and opens the post
 * detail afterwards. It also checks that binding the row again to a post whose picture fails both
 * removes that click and clears the old picture. The pager test checks that a loaded page is red
 * in the middle but not in its corner.
 */
package com.aa.aipinpin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aa.aipinpin.adapter.LooperPagerAdapter;
import com.aa.aipinpin.adapter.PostAdapter;
import com.aa.aipinpin.entity.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrescoAdaptersTest {
    /**
     * Activities started from adapter clicks are read from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Solid red makes loading easy to detect: a centre pixel of exactly Color.RED means the
        // image was drawn.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Every path gets the same PNG, so any image URL pointing at this server loads red.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void layOut() {
        // Measuring and laying out the window at a fixed 480x800 gives the views real sizes, so
        // the bitmaps drawn from them are not empty.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Lays out and draws the view, letting Fresco's threads and the main looper work, until done or 15 s. */
    private Bitmap drawUntil(View view, Predicate<Bitmap> done) throws InterruptedException {
        Bitmap bitmap = null;
        // 150 passes of 100 ms each make the 15 s limit; the last bitmap is returned even when
        // done never held, so callers still assert on it.
        for (int i = 0; i < 150 && (bitmap == null || !done.test(bitmap)); i++) {
            // A real sleep lets background decoding progress, and idleFor then runs main-looper
            // tasks that became due in those 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            layOut();
            // A new bitmap on each pass, sized after layout, so it matches the view's current
            // size.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Test
    public void postPictureLoadsThenOpensDetail() throws Exception {
        Post post = new Post();
        post.postId = 42;
        post.type = 1;
        post.title = "标题";
        post.content = "内容";
        post.userAvatar = server.url("/avatar.png").toString();
        post.images.add(server.url("/picture.png").toString());
        post.images.add(server.url("/second.png").toString());
        post.images.add(server.url("/third.png").toString());
        Post other = new Post();
        other.type = 1;
        other.userAvatar = "";
        // The second post has one picture at an address that is not served and an empty avatar, so
        // its picture never loads.
        other.images.add("http://127.0.0.1:1/none.png");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PostAdapter adapter = new PostAdapter();
        adapter.setPost(Arrays.asList(post, other), activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layOut();
        View row = list.getChildAt(0);
        final View pictures = row.findViewById(R.id.list_image_constraint);
        // Before the pictures load, the picture area has no listener, so clicking starts nothing.
        pictures.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The wait ends only once the click listener is attached, which happens after the pictures
        // have loaded.
        drawUntil(pictures, drawn -> pictures.hasOnClickListeners());
        pictures.performClick();
        assertEquals(42L, shadowOf(app).getNextStartedActivity().getLongExtra("postUid", 0));
        row.findViewById(R.id.tv_title).performClick();
        assertEquals(42L, shadowOf(app).getNextStartedActivity().getLongExtra("postUid", 0));
        row.findViewById(R.id.iv_comment).performClick();
        Intent comment = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(42L, comment.getLongExtra("postUid", 0));
        // The comment icon also opens the post detail, with ACTION 1.
        assertEquals(1, comment.getIntExtra("ACTION", 0));

        // the row bound again to a post with one picture that does not load
        View second = row.findViewById(R.id.pictures_more2);
        // Only the centre pixel is checked, so rounding or padding at the edges does not matter.
        Predicate<Bitmap> red = b -> b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
        assertTrue(red.test(drawUntil(second, red)));
        ((RecyclerView.Adapter) adapter).bindViewHolder(list.getChildViewHolder(row), 1);
        // After the row is bound to the second post, whose picture never loads, the click must
        // again start nothing.
        pictures.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Waits until the centre is no longer red, which shows that the earlier post's picture was
        // cleared from the slot.
        assertFalse(red.test(drawUntil(second, red.negate())));
    }

    @Test
    public void defaultPagerTypeShowsRoundedFrescoPicture() throws Exception {
        ViewPager pager = new ViewPager(activity);
        LooperPagerAdapter adapter = new LooperPagerAdapter();
        // The last argument 0 selects the default page type.
        adapter.setData(Collections.singletonList(server.url("/page.png").toString()), activity, 0);
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        Bitmap drawn = drawUntil(pager, bitmap -> bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED);
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // The corner pixel differs from red because the picture is drawn with rounded corners.
        assertNotEquals(Color.RED, drawn.getPixel(0, 0));
    }
}
