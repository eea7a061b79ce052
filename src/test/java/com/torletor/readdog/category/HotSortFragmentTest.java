/*
 * Checks the ranking tab, a ViewPager holding three ranked lists. The helpers read a page's list,
 * the top two book ids, a row's text, the rank medal's drawable id, and whether a tab is
 * underlined. The main test checks the medal and number display, book taps, and that tab clicks
 * and swipes keep the pager and tabs in step. A second test checks the failure path.
 */
package com.torletor.readdog.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.adapter.HotBookAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotSortFragmentTest extends ServerTestBase {


    /**
     * Takes a pager child by its index among the children, which is not necessarily the page
     * number.
     */
    private static RecyclerView page(ViewPager pager, int child) {
        return pager.getChildAt(child).findViewById(R.id.recyclerView);
    }

    private static String top(RecyclerView list) {
        HotBookAdapter adapter = (HotBookAdapter) list.getAdapter();
        return adapter.getData().get(0).getId() + " " + adapter.getData().get(1).getId();
    }

    private static String row(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int medal(RecyclerView list, int position) {
        // Returns the resource id the rank badge's background was created from, telling a gold
        // medal from a copper one.
        return shadowOf(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.book_sort).getBackground()).getCreatedFromResId();
    }

    /**
     * A tab counts as selected when its tabBottom underline is visible.
     */
    private static boolean selected(View root, int tab) {
        return root.findViewById(tab).findViewById(R.id.tabBottom).getVisibility() == View.VISIBLE;
    }

    @Test
    public void threeRankingsInOrderTabsAndSwipesInStepRowsShowRankWordsAndClass() throws Exception {
        Activity main = startApp();
        main.findViewById(R.id.sortMenu).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.viewPager) != null));
        ViewPager pager = main.findViewById(R.id.viewPager);
        View root = (View) pager.getParent();
        // A ViewPager keeps one page on each side by default. On page 0 only two pages exist;
        // moving to page 1 makes three.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2));

        RecyclerView clicks = page(pager, 0);
        assertTrue(waitFor(() -> clicks.findViewHolderForAdapterPosition(2) != null));
        // Medal ranks show a background and no number: position 0 is gold and position 2 copper.
        // Position 6 shows its rank, "7", as text.
        assertEquals("", row(clicks, 0, R.id.book_sort));
        assertEquals(R.mipmap.sort_gold, medal(clicks, 0));
        assertEquals(R.mipmap.sort_copper, medal(clicks, 2));
        // Word counts use a larger unit when big enough: 350,000 shows with the ten-thousand unit,
        // and a small count with the thousand unit.
        assertEquals("35万字", row(clicks, 0, R.id.book_text_count));
        assertEquals("玄幻", row(clicks, 0, R.id.bookClass));
        clicks.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(15, details.getIntExtra("bookId", 0));
        clicks.scrollToPosition(6);
        assertTrue(waitFor(() -> clicks.findViewHolderForAdapterPosition(6) != null));
        assertEquals("7", row(clicks, 6, R.id.book_sort));
        assertEquals("9千字", row(clicks, 6, R.id.book_text_count));

        root.findViewById(R.id.bestseller).performClick();
        assertTrue(waitFor(() -> pager.getChildCount() == 3));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(selected(root, R.id.bestseller) && !selected(root, R.id.click_hot));
        // The second and third pages must hold different lists, with top ids "11 16" and "12 11".
        assertEquals("11 16", top(page(pager, 1)));
        assertEquals("12 11", top(page(pager, 2)));

        // A swipe, not a tab click, must also move the underline.
        pager.setCurrentItem(2);
        assertTrue(selected(root, R.id.collection) && !selected(root, R.id.bestseller));
    }

    @Test
    public void aFailedRankingHidesTheLoadingAndSaysSo() throws Exception {
        Activity main = startApp();
        serverGone();
        main.findViewById(R.id.sortMenu).performClick();
        settle();
        ViewGroup root = (ViewGroup) main.findViewById(R.id.viewPager).getParent();
        // The last child of the tab's root is the loading view, and it must be hidden after the
        // failure.
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility());
        assertEquals("加载失败，请检查网络", lastToast());
    }
}
