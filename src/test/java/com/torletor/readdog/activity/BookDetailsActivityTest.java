/*
 * Drives the book details screen through Robolectric against the ServerTestBase server, and checks
 * what the screen shows and which screens it starts. The screen is opened in three ways: from the
 * home list as a user would, by an explicit Intent, or through openDetails. The two static helpers
 * turn the screen's output into plain values. started reads the next Intent the shadow recorded,
 * and comment reads one row of the comment list. Logins happen through loginSeededUser, either
 * before the screen opens or between clicks, so one activity can be checked both as a visitor and
 * as a user.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.adapter.BookStoreAdapter;
import com.torletor.readdog.adapter.GuessYouLikeAdapter;
import com.torletor.readdog.entity.CommentEntity;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest extends ServerTestBase {

    /**
     * Pops the next Intent that the shadow activity recorded and joins its short class name with
     * one extra, e.g. ".activity.SearchBookActivity 热血". Each call consumes one launch, so two
     * calls in a row read two different launches. If nothing was started, next is null and the
     * call fails with a NullPointerException rather than a failed assertion.
     */
    static String started(Activity a, String extra) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getExtras().get(extra);
    }

    /**
     * The cast assumes that every row the tests read holds a CommentEntity. Replies are rows too,
     * told apart by getViewType() returning 1.
     */
    static CommentEntity comment(ListView list, int position) {
        return (CommentEntity) list.getItemAtPosition(position);
    }

    @Test
    public void homeRowOpensTheBookWithAllItsParts() throws Exception {
        Activity main = startApp();
        main.findViewById(R.id.homeMenu).performClick();
        // The home tab fills the shared recyclerView asynchronously, so the test waits until its
        // adapter is the store adapter before it touches any row.
        assertTrue(waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() instanceof BookStoreAdapter));
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Without a layout pass the RecyclerView has bound no holders, and
        // findViewHolderForAdapterPosition(3) below would return null.
        layout(rows);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity details = follow(main);
        ListView comments = details.findViewById(R.id.commentListView);
        // The comment list gets its adapter only after the details request answers. Laying out the
        // whole decor view afterwards measures the header, the tags and the list rows so they can
        // be clicked.
        assertTrue(waitFor(() -> comments.getAdapter() != null));
        layout(details.getWindow().getDecorView());

        assertEquals("青石剑歌", text(details, R.id.bookName));
        assertEquals("作者：林听雨", text(details, R.id.bookAuthor));
        assertEquals("类型：玄幻", text(details, R.id.bookClass));
        // The read count is matched by pattern, so any number of reads passes, while the
        // word-count part must match exactly.
        assertTrue(text(details, R.id.bookReadCount).matches("阅读：\\d+次 \\| 字数：35万字"));
        assertEquals("连载中", text(details, R.id.bookUpdateType));
        assertEquals("第5章 锈剑认主", text(details, R.id.newChapter));
        ViewGroup tags = details.findViewById(R.id.tagLayout);
        // There are four tag views. Tapping the third starts the search screen with that tag's
        // text as the bookName extra.
        assertEquals(4, tags.getChildCount());
        tags.getChildAt(2).performClick();
        assertEquals(".activity.SearchBookActivity 热血", started(details, "bookName"));

        TextView summary = details.findViewById(R.id.detailsTextView);
        // Each tap toggles the summary between 100 max lines and 3, so two taps bring it back to
        // collapsed.
        summary.performClick();
        assertEquals(100, summary.getMaxLines());
        summary.performClick();
        assertEquals(3, summary.getMaxLines());

        GuessYouLikeAdapter guesses = (GuessYouLikeAdapter) ((RecyclerView) details.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals("云上灯塔", guesses.getData().get(0).getTitle());
        // The replace button swaps the guess-you-like data. With this server's data one tap shows
        // another first title and a second tap returns to the first.
        details.findViewById(R.id.replaceView).performClick();
        assertEquals("星海拾荒者", guesses.getData().get(0).getTitle());
        details.findViewById(R.id.replaceView).performClick();
        assertEquals("云上灯塔", guesses.getData().get(0).getTitle());

        // The count label reads (3). Rows 1 to 3 are checked in the order the list shows them, and
        // the third one is a reply.
        assertEquals("(3)", text(details, R.id.commentCount));
        assertEquals("节奏不错，收藏了。", comment(comments, 1).getContent());
        assertEquals("开篇很有画面感，期待锈剑出鞘！", comment(comments, 2).getContent());
        assertEquals(1, comment(comments, 3).getViewType());
        assertEquals("谢谢喜欢，后面会更精彩。", comment(comments, 3).getContent());

        // Start reading passes chapterId 1101, and the chapter row opens the chapter list with
        // book id 11. Each started() call consumes one of these two launches in order.
        details.findViewById(R.id.beginReading).performClick();
        assertEquals(".activity.ReadNovelActivity 1101", started(details, "chapterId"));
        details.findViewById(R.id.linearLayout).performClick();
        assertEquals(".activity.AllChapterActivity 11", started(details, "bookId"));
    }

    @Test
    public void commentAndReplyShowAtOnceAndRefreshBringsThemFromTheServer() throws Exception {
        // Commenting needs a logged-in user. Book 15 starts with two rows in its list.
        loginSeededUser();
        BookDetailsActivity details = openDetails(15).get();
        ListView comments = details.findViewById(R.id.commentListView);
        assertEquals(2, comments.getCount());

        details.findViewById(R.id.showCommentDialog).performClick();
        // The same Dialog instance is kept for the whole test. Tapping a comment row later shows
        // it again, with a reply hint that names that comment's author.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.commentEdit);
        assertEquals("来撩作者吧！", edit.getHint().toString());
        edit.setText("豆子什么时候回来？");
        dialog.findViewById(R.id.commentUpload).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("评论成功！", lastToast());
        // A successful post appears in the list at once, at position 2, before any refresh.
        assertEquals("豆子什么时候回来？", comment(comments, 2).getContent());

        // Tapping row 1 puts the dialog into reply mode, and the reply is shown at position 3
        // right after sending.
        comments.performItemClick(comments.getChildAt(1), 1, 1);
        assertTrue(dialog.isShowing());
        assertEquals("回复书虫小读:", edit.getHint().toString());
        edit.setText("同感！");
        dialog.findViewById(R.id.commentUpload).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("同感！", comment(comments, 3).getContent());

        // Uploading again without setting any text gives the failure toast, and the dialog still
        // closes.
        comments.performItemClick(comments.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.commentUpload).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("评论失败", lastToast());

        ListAdapter shown = comments.getAdapter();    // already four rows: the refresh gives a new adapter
        ((BGARefreshLayout) details.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        // A refresh replaces the adapter, so waiting for a different instance tells the test that
        // the server's list has arrived. On reload the new comment comes first and the reply sits
        // after the older comment.
        assertTrue(waitFor(() -> comments.getAdapter() != shown));
        assertEquals(4, comments.getCount());
        assertEquals("豆子什么时候回来？", comment(comments, 1).getContent());
        assertEquals("机器人豆子太可爱了。", comment(comments, 2).getContent());
        assertEquals("同感！", comment(comments, 3).getContent());
        layout(details.getWindow().getDecorView());
        // Tapping the reply row at position 3 does not reopen the dialog.
        comments.performItemClick(comments.getChildAt(3), 3, 3);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheServerARefreshEndsAndTheChapterButtonsOpenNothing() throws Exception {
        // With the server unreachable, the screen opened directly for book 12 still builds. A
        // refresh must go to REFRESHING and then return to IDLE instead of hanging.
        serverGone();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("bookId", 12);
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, tap).setup().get();
        settle();
        BGARefreshLayout refresh = details.findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        assertEquals(BGARefreshLayout.RefreshStatus.REFRESHING, refresh.getCurrentRefreshStatus());
        assertTrue(waitFor(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        // Both chapter buttons are tapped; the second is reached through the private headerView
        // field by reflection. A null next Intent shows that neither of them launched anything.
        details.findViewById(R.id.beginReading).performClick();
        ((View) ReflectionHelpers.getField(details, "headerView")).findViewById(R.id.linearLayout).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void shelfSendsAVisitorToLoginAndTakesTheBookForAUser() throws Exception {
        // The controller is kept so that a new Intent can later be delivered to this same activity
        // instance.
        ActivityController<BookDetailsActivity> c = openDetails(16);
        BookDetailsActivity details = c.get();
        TextView shelf = details.findViewById(R.id.addShelf);
        assertEquals("加入书架", shelf.getText().toString());
        // For a visitor the shelf button starts the login screen. The test waits until the button
        // is enabled again before it reads the launch.
        shelf.performClick();
        assertTrue(waitFor(() -> shelf.isEnabled()));
        assertEquals(RegisterAndLoginActivity.class.getName(), nextStarted(details));

        // After the login the same button adds book 16, changes its label and shows the success
        // toast.
        loginSeededUser();
        shelf.performClick();
        assertTrue(waitFor(() -> "已加入书架".equals(shelf.getText().toString())));
        assertEquals("书架加入成功！", lastToast());

        ((RecyclerView) details.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        // Tapping the third guess row records a launch of the details screen for another book.
        // Passing that Intent to newIntent reloads this same instance, which then shows the new
        // book's name, status and four tags.
        c.newIntent(shadowOf(details).getNextStartedActivity());
        assertTrue(waitFor(() -> "云上灯塔".equals(text(details, R.id.bookName))));
        assertEquals("已完结", text(details, R.id.bookUpdateType));
        assertEquals("奇幻", ((TextView) ((ViewGroup) details.findViewById(R.id.tagLayout)).getChildAt(1)).getText().toString());
        assertEquals(4, ((ViewGroup) details.findViewById(R.id.tagLayout)).getChildCount());
        // After the reload the shelf button still reads as added and stays disabled.
        assertFalse(shelf.isEnabled());
        assertEquals("已加入书架", shelf.getText().toString());
    }
}
