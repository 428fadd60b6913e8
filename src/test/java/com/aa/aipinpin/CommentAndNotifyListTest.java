/*
 * Robolectric tests for three RecyclerView adapters: comment rows with nested replies, comment
 * notices, and notices that open the screen they point to. Each test puts an adapter in a fresh
 * list that fills the activity, runs the main looper so rows are bound, and then reads texts,
 * visibility, view types or the activity started by a click. Click callbacks are collected in
 * order in the shared clicks list, and started activities are read from the activity's shadow. The
 * last test has a mock server delay one avatar, to show that a late image load does not overwrite
 * a row that was bound again.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aa.aipinpin.adapter.CommentListAdapter_Detail;
import com.aa.aipinpin.adapter.CommentListAdapter_User;
import com.aa.aipinpin.adapter.NotifyAdapter;
import com.aa.aipinpin.entity.Comment;
import com.aa.aipinpin.entity.NotifyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Comment rows with their replies, comment notices, notices. */
@RunWith(RobolectricTestRunner.class)
public class CommentAndNotifyListTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and click
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Setting the list as the content view and running the looper makes the rows get laid out and
     * bound; before that, no view holders exist.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Returns a laid-out row; a position that is not on screen gives a null holder, and this
        // call then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ClickableSpan[] spans(TextView view) {
        // The reply rows hold spanned text, so the cast only fits rows with clickable parts.
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * Builds a comment whose targetId names the comment it replies to; the avatar URL points to a
     * port where the tests run no server.
     */
    private static Comment comment(long id, long target, long user, String name, String content) {
        Comment comment = new Comment();
        comment.commentId = id;
        comment.targetId = target;
        comment.userId = user;
        comment.userName = name;
        comment.content = content;
        comment.commentTime = "2019-12-20 10:00";
        comment.userAvatar = "http://127.0.0.1:1/avatar.png";
        return comment;
    }

    /**
     * Records item and reply clicks as strings so their order can be checked; comment clicks are
     * ignored.
     */
    private CommentListAdapter_Detail.OnItemClickListener recorder() {
        return new CommentListAdapter_Detail.OnItemClickListener() {
            public void onItemClick(int data) { clicks.add("item " + data); }
            public void onCommentClick(int postId) { }
            public void onItemOfItemClick(int postid, int commitid) { clicks.add("reply " + postid + "/" + commitid); }
        };
    }

    @Test
    public void commentRowsShowRepliesAndOpenProfiles() {
        // Parent 10 gets three replies: 11 replies to 10 directly, 12 replies to 11, and 13 names
        // target 99, which matches no comment in the list.
        Comment parent = comment(10, 0, 7, "Tom", "好吃");
        parent.likenum = 3;
        parent.commentList.addAll(Arrays.asList(comment(11, 10, 8, "Ann", "同意"),
                comment(12, 11, 9, "Bob", "我也是"), comment(13, 99, 5, "Eve", "无人")));
        CommentListAdapter_Detail adapter = new CommentListAdapter_Detail();
        // The last argument is 1 here, so likes are shown; the next test uses 0.
        adapter.setCommentList(new ArrayList<>(Arrays.asList(parent)), activity, 1);
        adapter.setOnClickListener(recorder());
        RecyclerView list = show(adapter);

        View row = row(list, 0);
        assertEquals("Tom", text(row, R.id.tv_name));
        assertEquals("3", text(row, R.id.tv_likenum));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_like).getVisibility());
        RecyclerView replies = row.findViewById(R.id.rcv_commentofcomment);
        TextView direct = row(replies, 0).findViewById(R.id.tv_content);
        TextView nested = row(replies, 1).findViewById(R.id.tv_content);
        // A reply to the parent shows only "name:content".
        assertEquals("Ann:同意", direct.getText().toString());
        // A reply to a sibling names both people: Bob replied to Ann, since 12 targets 11.
        assertEquals("Bob回复了Ann:我也是", nested.getText().toString());
        // no sibling is the target: the row keeps no text
        assertEquals("", text(row(replies, 2), R.id.tv_content));

        row.findViewById(R.id.tv_content).performClick();
        // The third span of the nested reply reports position 0 and reply index 1, so the recorded
        // string is "reply 0/1".
        spans(nested)[2].onClick(nested);
        assertEquals(Arrays.asList("item 0", "reply 0/1"), clicks);

        row.findViewById(R.id.iv_avatar).performClick();
        // The parent's avatar opens the profile of its author, user 7.
        assertEquals(7L, shadowOf(activity).getNextStartedActivity().getLongExtra("userId", 0));
        // The second span of the nested reply is Ann's name, so it opens the profile of user 8
        // rather than Bob's.
        spans(nested)[1].onClick(nested);
        Intent target = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(8L, target.getLongExtra("userId", 0));
        // In the direct reply, the first span is the replier's name, Ann, who is also user 8.
        spans(direct)[0].onClick(direct);
        assertEquals(8L, shadowOf(activity).getNextStartedActivity().getLongExtra("userId", 0));
        // a reused row bound to the reply without target keeps nothing of the previous reply
        replies.getAdapter().bindViewHolder(replies.findViewHolderForAdapterPosition(0), 2);
        // The bound reply has no target, so the text is reset to empty instead of keeping
        // "Ann:同意".
        assertEquals("", direct.getText().toString());
    }

    @Test
    public void typeZeroHidesLikesAndTheLastRowHasItsOwnType() {
        // Type 0 is passed, so like controls are hidden.
        CommentListAdapter_Detail adapter = new CommentListAdapter_Detail();
        adapter.setCommentList(new ArrayList<>(Arrays.asList(comment(1, 0, 1, "A", "a"),
                comment(2, 0, 2, "B", "b"), comment(3, 0, 3, "C", "c"))), activity, 0);
        View row = row(show(adapter), 1);
        assertEquals(View.GONE, row.findViewById(R.id.iv_like).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_likenum).getVisibility());
        // The first row has type 0, middle rows type 1, and the last row type 3.
        assertEquals(Arrays.asList(0, 1, 3), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2)));
        adapter.setCommentList(new ArrayList<>(Arrays.asList(comment(1, 0, 1, "A", "a"))), activity, 0);
        // With a single row, the last-row type 3 takes precedence over the first-row type 0.
        assertEquals(3, adapter.getItemViewType(0));
    }

    /**
     * Builds a notice of the given type pointing at targetId; the title and content carry the type
     * so that rows can be told apart.
     */
    private static NotifyItem notice(int type, long target) {
        NotifyItem item = new NotifyItem();
        item.type = type;
        item.targetId = target;
        item.title = "标题" + type;
        item.content = "内容" + type;
        item.userName = "Tom";
        item.messegeTime = "12:00";
        item.userAvatar = "http://127.0.0.1:1/avatar.png";
        return item;
    }

    @Test
    public void commentNoticesTellWhichPostWasCommented() {
        CommentListAdapter_User adapter = new CommentListAdapter_User();
        adapter.setMessageLists(new ArrayList<>(Arrays.asList(notice(1, 5))), activity);
        View row = row(show(adapter), 0);
        // A type 1 notice in the comment list prefixes the post title with "评论了你的文章：".
        assertEquals("评论了你的文章：标题1", text(row, R.id.tv_title));
        assertEquals("Tom", text(row, R.id.tv_name));
        assertEquals("内容1", text(row, R.id.tv_content));
        assertEquals("12:00", text(row, R.id.tv_time));
    }

    @Test
    public void noticesOpenTheScreenOfTheirTarget() {
        NotifyAdapter adapter = new NotifyAdapter();
        // Target ids 11, 22 and 33 equal 11 * (i + 1), which the loop below relies on; type 9 has
        // no screen.
        adapter.setMessageLists(new ArrayList<>(Arrays.asList(notice(1, 11), notice(2, 22),
                notice(3, 33), notice(9, 44))), activity);
        RecyclerView list = show(adapter);
        assertEquals("标题1", text(row(list, 0), R.id.tv_notifytitle));
        String[][] expected = {{PostDetailActivity.class.getName(), "postUid"},
                {PincanDetailActivity.class.getName(), "id"}, {MyInfoActivity.class.getName(), "userId"}};
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][0], intent.getComponent().getClassName());
            assertEquals(11L * (i + 1), intent.getLongExtra(expected[i][1], 0));
        }
        row(list, 3).performClick();
        // A type 9 notice starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // As in the comment adapter, the last row has type 3 and the first has type 0.
        assertTrue(adapter.getItemViewType(3) == 3 && adapter.getItemViewType(0) == 0);
    }

    @Test
    public void aLateAvatarLoadLeavesTheReusedRowAlone() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only the slow path sleeps for one second; the widths 30 and 50 show which of the
                // two responses ended up in the view.
                boolean slow = request.getPath().equals("/slow.png");
                if (slow) Thread.sleep(1000);
                return new MockResponse().setBody(new Buffer().write(ImageCacheTest.png(slow ? 30 : 50, 40)));
            }
        });
        List<NotifyItem> items = new ArrayList<>(Arrays.asList(notice(1, 1)));
        items.get(0).userAvatar = server.url("/slow.png").toString();
        NotifyAdapter adapter = new NotifyAdapter();
        adapter.setMessageLists(items, activity);
        RecyclerView list = show(adapter);
        // the row is bound to another notice while its first avatar is still loading
        items.set(0, notice(2, 2));
        items.get(0).userAvatar = server.url("/fast.png").toString();
        // Binding the same holder again at position 0 makes the row show the new item's fast
        // avatar.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        ImageView avatar = row(list, 0).findViewById(R.id.iv_avatar);
        // Reads 0 until some bitmap has been set, so the wait is not fooled by a placeholder.
        IntSupplier width = () -> avatar.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() : 0;
        // This wait should run out: the slow 30-wide image must never replace the current one, and
        // the check below expects the fast 50-wide image.
        LikeTest.waitFor(3000, () -> width.getAsInt() == 30);
        assertEquals(50, width.getAsInt());
        server.shutdown();
    }
}
