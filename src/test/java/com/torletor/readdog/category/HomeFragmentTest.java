/*
 * Drives the home store front. It reads the adapter's rows as compact type codes and checks the
 * banner's auto-scroll and taps. It also checks the sticky tab bar that appears while drawing,
 * tab-to-group jumps and pull-to-refresh. opened reduces each started intent to the simple
 * activity name, plus ":bookId" when the intent carries one. A second test checks that a refresh
 * against a missing server returns to idle with a message.
 */
package com.torletor.readdog.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.adapter.BookStoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.stream.Collectors;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ServerTestBase {

    /**
     * For example, a tap that opens BookDetailsActivity with bookId 15 yields
     * "BookDetailsActivity:15". An intent without a bookId gives just the name.
     */
    private static String opened(FragmentActivity main, View tapped) {
        tapped.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        String name = next.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + (next.hasExtra("bookId") ? ":" + next.getIntExtra("bookId", 0) : "");
    }

    @Test
    public void storeFrontGroupsBannerStickyTabsRefreshAndRows() throws Exception {
        FragmentActivity main = (FragmentActivity) startApp();
        main.findViewById(R.id.homeMenu).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.shc) != null));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        BookStoreAdapter adapter = (BookStoreAdapter) list.getAdapter();

        // banner 4, tab row 2, each group in recorc order (not by class id) under its header 5, rows 1 with their span; class 43 dropped
        String rows = adapter.getData().stream().map(s -> s.getItemType() + (s.getData() == null ? ""
                : s.getItemType() == 5 ? s.getTitle() + s.getTabIndex() : "" + s.getData().getSpanSize())).collect(Collectors.joining(" "));
        // Headers add their title and tab index, and book rows add their span size. "11" is a
        // one-span row and "13" a three-span row. The 13 entries put group headers at positions 2,
        // 6 and 9.
        assertEquals("4 2 5精品推荐0 11 11 11 5热门连载1 13 13 5完本佳作2 13 13 13", rows);
        ViewGroup tabs = root.findViewById(R.id.shc).findViewById(R.id.sort_line);
        assertEquals("完本", ((TextView) tabs.getChildAt(2).findViewById(R.id.tabName)).getText().toString());

        // banner: three pages, auto-scroll every 3 s with the indicator, a tap opens that book
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        ViewPager banner = header.findViewById(R.id.bannerViewPager);
        assertEquals(3, banner.getAdapter().getCount());
        // Idling 3.1 s passes the 3 s interval once, moving the banner from page 0 to page 1. The
        // indicator's private selection field must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner.getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.getField(header.findViewById(R.id.pageIndicatorView), "selection"));
        assertEquals("BookDetailsActivity:15", opened(main, banner.getChildAt(1)));
        assertEquals("SearchBookActivity", opened(main, header.findViewById(R.id.editSearchBook)));
        assertEquals("SignActivity", opened(main, header.findViewById(R.id.sighButton)));
        // Position 3 is the first book row of the first group, which opens book 11.
        assertEquals("BookDetailsActivity:11", opened(main, list.findViewHolderForAdapterPosition(3).itemView));

        // the tab row on top shows once the list's own row has scrolled away; a tab jumps to its group
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        View sticky = root.findViewById(R.id.shc);
        list.draw(frame);
        assertTrue(sticky.getVisibility() != View.VISIBLE);
        // Scrolling by the tab row's bottom edge moves row 1 fully off the top, which must make
        // the sticky copy visible.
        list.scrollBy(0, list.findViewHolderForAdapterPosition(1).itemView.getBottom());
        list.draw(frame);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        tabs.getChildAt(2).performClick();
        waitFor(() -> true);
        // A tap on the third tab leaves position 8 as the first visible item, with that tab
        // underlined and the first one cleared.
        assertEquals(8, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.tabBottom).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.tabBottom).getVisibility());

        // a group's header reaching the top selects its tab
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(6, 0);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.tabBottom).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.tabBottom).getVisibility());

        // pull-to-refresh loads the page again into a new list, the tabs rebuilt, not added
        ((BGARefreshLayout) root.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        assertTrue(waitFor(() -> list.getAdapter() != adapter));
        // The refreshed list has the same 13 rows. Exactly three tabs show that the tabs were
        // rebuilt rather than appended.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(3, tabs.getChildCount());
    }

    @Test
    public void aFailedRefreshEndsWithAMessage() throws Exception {
        serverGone();
        FragmentActivity main = (FragmentActivity) startApp();
        main.findViewById(R.id.homeMenu).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.rl_modulename_refresh) != null));
        BGARefreshLayout refresh = main.findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        settle();
        // Even on failure the refresh must return to IDLE, so the pull indicator does not stay
        // spinning.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh.getCurrentRefreshStatus());
        assertEquals("加载失败，请检查网络", lastToast());
    }
}
