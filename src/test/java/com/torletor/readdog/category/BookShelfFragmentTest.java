/*
 * Drives the bookshelf screen end to end under Robolectric, against the server that ServerTestBase
 * runs. Each test seeds shelf data with user45 calls before opening the app, then checks the cover
 * pager, grid mode, the select-and-delete flow or a visitor's recommendations. openShelf starts
 * the app and stores the activity in main, and the helpers page, grid, item and menu all read
 * views through that field. openShelf must therefore run first in every test.
 */
package com.torletor.readdog.category;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.activity.ReadFootprintActivity;
import com.torletor.readdog.activity.ReadNovelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest extends ServerTestBase {

    /**
     * Set by openShelf. grid, item and menu dereference it, so calling them before openShelf
     * throws a NullPointerException.
     */
    private FragmentActivity main;

    /**
     * Stops and restarts the test server before every test, so each test runs against a newly
     * started server rather than one earlier tests have written to.
     */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /**
     * Both adapters must exist before tests read the pager count or the grid size. Asserting
     * waitFor's result makes a shelf that never loads fail here instead of later on a null
     * adapter.
     */
    private ViewPager openShelf(boolean loggedIn) throws Exception {
        if (loggedIn) {
            loginSeededUser();
        }
        main = (FragmentActivity) startApp();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && grid().getAdapter() != null));
        return pager;
    }

    /**
     * With smooth scrolling off, setCurrentItem moves scrollX to the selected page's left edge, so
     * the child whose left equals scrollX is the page on screen. The always-true waitFor gives
     * queued main-thread work a turn first. Returns null when no child lines up, such as a page
     * not yet laid out.
     */
    private static View page(ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position, false);
        waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recyclerView);
    }

    /**
     * The wait's result is not checked, so an item that never binds ends in a NullPointerException
     * on the next line rather than an assertion failure.
     */
    private View item(int position) throws Exception {
        waitFor(() -> grid().findViewHolderForAdapterPosition(position) != null);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the resource id the delete-mark drawable was created from, so tests can compare it
     * against R.mipmap.select or R.mipmap.unselect.
     */
    private static int mark(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.deleteBook)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks editButton, then the given entry in the dialog it opened. Returns that dialog so a
     * test can still read an entry's label after the click has changed it.
     */
    private Dialog menu(int entry) {
        main.findViewById(R.id.editButton).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
        return menu;
    }

    @Test
    public void coverPagerFollowsThePageOpensSavedChapterAndGuidesOnce() throws Exception {
        user45("CurrentChapter", "novelId=13&chapterId=1302");
        ViewPager pager = openShelf(true);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("旧城咖啡馆", text(main, R.id.bookName));
        assertEquals("更新至3章", text(main, R.id.bookLastUpdate));
        View cover = page(pager, 0);
        // The cover label shows reading progress as a percentage for the saved chapter.
        assertEquals("66%", ((TextView) cover.findViewById(R.id.label)).getText().toString());
        cover.performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(13, reader.getIntExtra("bookId", 0));
        assertEquals(1302, reader.getIntExtra("chapterId", 0));

        // Switching to page 1 must update the shared title and update texts below the pager to the
        // second book.
        page(pager, 1);
        assertEquals("云上灯塔", text(main, R.id.bookName));

        main.findViewById(R.id.bookshelfMenu).performClick();
        // A click on the bookshelf tab creates a new fragment view, detected as a different
        // ViewPager instance.
        assertTrue(waitFor(() -> main.findViewById(R.id.viewPager) != pager));
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreThanFiveBooksShowFourCoversAndTheViewAllTile() throws Exception {
        for (int id = 11; id <= 16; id++) {
            user45("AddUserBook", "novelId=" + id);
        }
        ViewPager pager = openShelf(true);
        assertEquals(5, pager.getAdapter().getCount());
        View tile = page(pager, 4);
        assertEquals("查看全部", text(main, R.id.bookName));
        // Index 2 of getCompoundDrawables is the right-hand drawable, the arrow beside the
        // view-all label. The update line stays empty for this tile.
        assertNotNull(((TextView) main.findViewById(R.id.bookName)).getCompoundDrawables()[2]);
        assertEquals("", text(main, R.id.bookLastUpdate));
        tile.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridCoverMode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bigCoverMode).getVisibility());
        assertEquals(6, grid().getAdapter().getItemCount());
    }

    @Test
    public void gridRefreshesLoadsMoreToTheEndAndBackReturnsToCovers() throws Exception {
        openShelf(true);
        Dialog menu = menu(R.id.coverMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridCoverMode).getVisibility());
        assertEquals("书面模式", ((TextView) menu.findViewById(R.id.coverMode)).getText().toString());
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("更新至3章", ((TextView) item(0).findViewById(R.id.book_update)).getText().toString());

        // The book is added on the server after the grid has loaded, so only a pull-to-refresh can
        // raise the count from 2 to 3.
        user45("AddUserBook", "novelId=11");
        BGARefreshLayout refresh = main.findViewById(R.id.gridCoverMode);
        refresh.beginRefreshing();
        assertTrue(waitFor(() -> grid().getAdapter().getItemCount() == 3));
        // Loading more once the whole shelf is shown must leave the count at 3, with no duplicates
        // appended.
        refresh.beginLoadingMore();
        settle();
        assertEquals(3, grid().getAdapter().getItemCount());

        // The first back press leaves grid mode for the cover pager. Only the second one finishes
        // the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.gridCoverMode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bigCoverMode).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadMoreAfterAFailedRefreshAppendsTheNextPage() throws Exception {
        openShelf(true);
        menu(R.id.coverMode);
        ReflectionHelpers.setField(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout), "pageSize", 1);
        BGARefreshLayout refresh = main.findViewById(R.id.gridCoverMode);
        refresh.beginRefreshing();
        assertTrue(waitFor(() -> grid().getAdapter().getItemCount() == 1));
        // Cached answers are deleted so the refresh that follows cannot be answered from cache and
        // really fails.
        for (File cached : main.getCacheDir().listFiles()) {
            cached.delete();
        }
        serverGone();
        refresh.beginRefreshing();
        settle();
        // Points readdog.server back at the live server so the load-more request reaches it. Load
        // more must then append page two even though the refresh just before it failed.
        System.setProperty("readdog.server", server.baseUrl());
        refresh.beginLoadingMore();
        assertTrue(waitFor(() -> grid().getAdapter().getItemCount() == 2));
    }

    @Test
    public void manageAndLongPressSelectDeleteThenEmptyShelfGoesHome() throws Exception {
        user45("AddUserBook", "novelId=11");
        openShelf(true);
        menu(R.id.bookManage);
        assertEquals("编辑模式", text(main, R.id.titleView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelfTools).getVisibility());
        View first = item(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.deleteBook).getVisibility());
        first.performClick();
        assertEquals(R.mipmap.select, mark(item(0)));
        main.findViewById(R.id.deleteAll).performClick();
        assertTrue(waitFor(() -> grid().getAdapter().getItemCount() == 2));
        assertEquals("已删除", lastToast());
        assertEquals("旧城咖啡馆", ((TextView) item(0).findViewById(R.id.book_name)).getText().toString());

        // A long press opens the same edit tools without the menu, and selects the pressed book
        // while the others stay unselected.
        item(0).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelfTools).getVisibility());
        assertEquals(R.mipmap.select, mark(item(0)));
        assertEquals(R.mipmap.unselect, mark(item(1)));
        main.findViewById(R.id.selectAll).performClick();
        assertEquals(R.mipmap.select, mark(item(1)));
        main.findViewById(R.id.deleteAll).performClick();
        assertTrue(waitFor(() -> grid().getAdapter().getItemCount() == 0));

        // The cover-mode entry is picked twice; per the earlier test the first pick switches to
        // grid mode. The empty shelf's bookNorMal button must then put HomeFragment into
        // frameLayout.
        menu(R.id.coverMode);
        menu(R.id.coverMode);
        main.findViewById(R.id.bookNorMal).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment));
    }

    @Test
    public void visitorsEmptyShelfShowsRecommendationsWithoutGuide() throws Exception {
        ViewPager pager = openShelf(false);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("推荐", ((TextView) page(pager, 0).findViewById(R.id.label)).getText().toString());
        assertEquals("推荐小说", text(main, R.id.titleView));
        page(pager, 0).performClick();
        // The default of -1 tells a missing extra apart from the chapterId of 0 that a recommended
        // book is opened with.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("chapterId", -1));
        menu(R.id.readHistory);
        assertEquals(ReadFootprintActivity.class.getName(), nextStarted(main));
    }
}
