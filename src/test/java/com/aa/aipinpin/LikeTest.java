/*
 * Tests liking and unliking posts and comments through their RecyclerView adapters, first against
 * StandInServer and then, for reply handling, against a MockWebServer. The system property
 * aipinpin.api.url decides which server a like request reaches. Requests carry user id 7 and the
 * token given to a User built on the activity. Each list holds two rows for the same post or
 * comment. Replies arrive asynchronously, so tap() waits, polling the main looper, until the
 * reply's toast appears.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aa.aipinpin.adapter.CommentListAdapter_Detail;
import com.aa.aipinpin.adapter.PostAdapter;
import com.aa.aipinpin.entity.Comment;
import com.aa.aipinpin.entity.Post;
import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Liking posts (PostAdapter) and comments (CommentListAdapter_Detail) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout root = new LinearLayout(activity);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        // Requests go to whatever this property holds when they are made, which is why
        // likeReplyRules can switch servers by resetting it.
        System.setProperty("aipinpin.api.url", server.url());
        User user = new User(activity);
        // This id and token reappear as userUid=7 in the request query and in the token header
        // that likeReplyRules checks.
        user.setUserId(7);
        user.setToken("token-7");
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Cleared so this test's server address does not carry over into later tests in the same
        // JVM.
        System.clearProperty("aipinpin.api.url");
        server.shutdown();
    }

    /** The same post twice, as a list loaded before the first like shows it. */
    private RecyclerView posts() {
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Post post = new Post();
            // Both rows share post id 3, so after row 0 is liked, a tap on row 1 hits a like the
            // server already holds.
            post.postId = 3;
            post.type = 1;
            // Starting at 5, the counter should show 6 after a like and 5 again after an unlike.
            post.favouriteNum = 5;
            post.userAvatar = "";
            // A local file URL, so loading the picture makes no request to either server.
            post.images.add("file:///none.png");
            posts.add(post);
        }
        PostAdapter adapter = new PostAdapter();
        adapter.setPost(posts, activity);
        return show(adapter);
    }

    private RecyclerView comments() {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Comment comment = new Comment();
            // Same pattern as posts(): comment id 9 twice, with a count of 2.
            comment.commentId = 9;
            comment.likenum = 2;
            comment.userAvatar = "";
            comments.add(comment);
        }
        CommentListAdapter_Detail adapter = new CommentListAdapter_Detail();
        adapter.setCommentList(comments, activity, 1);
        return show(adapter);
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets several lists share the vertical root; likeReplyRules adds a
        // post list and a comment list.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Running the looper lays the list out, so view holders exist for positions 0 and 1.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static <T extends View> T view(RecyclerView list, int position, int id) {
        // Needs the list laid out by show(); otherwise there is no view holder and the call
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms until done holds or millis pass, idling the main looper each time so
        // replies posted from background threads get handled. It never fails by itself, so callers
        // assert afterwards.
        for (long end = System.nanoTime() / 1000000 + millis; !done.getAsBoolean() && System.nanoTime() / 1000000 < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps and returns the toast the reply brings within millis, or null. */
    private static String tap(View view, long millis) throws InterruptedException {
        // Counting toasts before the click separates a new toast from an earlier one with the same
        // text.
        final int before = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(millis, () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
    }

    private static void assertHeart(int drawable, ImageView heart) {
        // Compares the resource id that Robolectric recorded when the drawable was created.
        assertEquals(drawable, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    private void likeUnlike(RecyclerView list, int heartId, int countId, String count, String liked) throws Exception {
        ImageView heart = view(list, 0, heartId);
        TextView counter = view(list, 0, countId);
        assertHeart(R.drawable.icon_like_gray, heart);
        assertEquals("点赞成功", tap(heart, 5000));
        assertHeart(R.drawable.icon_like_red, heart);
        assertEquals(liked, counter.getText().toString());
        // Row 1 shows the same item but keeps its own heart state, so its heart stays gray while
        // the reply brings a different toast.
        assertEquals("已经点过赞了", tap(view(list, 1, heartId), 5000));
        assertHeart(R.drawable.icon_like_gray, view(list, 1, heartId));
        // Tapping the red heart of row 0 unlikes it: the heart turns gray and the counter returns
        // to count.
        assertEquals("取消点赞", tap(heart, 5000));
        assertHeart(R.drawable.icon_like_gray, heart);
        assertEquals(count, counter.getText().toString());
    }

    @Test
    public void likeAndUnlikePost() throws Exception {
        likeUnlike(posts(), R.id.iv_favourite, R.id.tv_favouritenum, "5", "6");
    }

    @Test
    public void likeAndUnlikeComment() throws Exception {
        likeUnlike(comments(), R.id.iv_like, R.id.tv_likenum, "2", "3");
    }

    /** Unparsable reply and failure show err_server; an invalid token and no token show nothing. */
    @Test
    public void likeReplyRules() throws Exception {
        ImageView[] hearts = {view(posts(), 0, R.id.iv_favourite), view(comments(), 0, R.id.iv_like)};
        String[] paths = {"/1.0/pv/posts/action/linkage?postUid=3&userUid=7&operation=11",
                "/v1/pv/postComments/action/linkage?postCommentUid=9&userUid=7&operation=25"};
        String errServer = activity.getString(R.string.err_server);
        // A second server whose replies are queued by hand, to give answers StandInServer does not
        // give.
        MockWebServer other = new MockWebServer();
        other.start();
        System.setProperty("aipinpin.api.url", other.url("/").toString());
        for (int i = 0; i < 2; i++) {
            other.enqueue(new MockResponse().setBody("<html>"));
            // A body that cannot be parsed as a reply leads to err_server.
            assertEquals(errServer, tap(hearts[i], 5000));
            RecordedRequest request = other.takeRequest(5, TimeUnit.SECONDS);
            // Each like is a POST with the item id and user 7 in the query; the extra operation
            // values are checked as they stand.
            assertEquals("POST " + paths[i], request.getMethod() + " " + request.getPath());
            assertEquals("token-7", request.getHeader("token"));

            other.enqueue(new MockResponse().setResponseCode(401));
            // A 401 still makes a request but shows no toast within 500 ms and leaves the heart
            // gray.
            assertEquals(null, tap(hearts[i], 500));
            assertNotNull(other.takeRequest(1, TimeUnit.SECONDS));
            assertHeart(R.drawable.icon_like_gray, hearts[i]);
        }
        // With the server shut down, the connection fails, which also shows err_server.
        other.shutdown();
        for (ImageView heart : hearts) {
            assertEquals(errServer, tap(heart, 5000));
        }

        System.setProperty("aipinpin.api.url", server.url());
        // Without a token, no request is sent at all: no toast, and StandInServer counts zero
        // requests.
        new User(activity).setToken(null);
        for (ImageView heart : hearts) {
            assertEquals(null, tap(heart, 300));
        }
        assertEquals(0, server.requestCount());
    }
}
