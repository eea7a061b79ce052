/*
 * Tests the chapter catalogue of seeded book 17, which has 26 chapters. It covers paging twelve at
 * a time with wrap-around at the ends, jumping by the wheel picker, opening the reader from a row,
 * and loading more or refreshing through the pull layout. Each test opens the catalogue from the
 * details screen and lays the window out so list rows exist to read.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllChapterActivityTest extends ServerTestBase {

    /** The catalogue of the 26-chapter book, opened from its details screen. */
    private static Activity catalogue() throws Exception {
        BookDetailsActivity details = openDetails(17).get();
        // Checks that the details screen holds book 17's data before its chapter entry is tapped.
        assertTrue(text(details, R.id.bookReadCount).endsWith("字数：9千字"));
        details.findViewById(R.id.linearLayout).performClick();
        Activity chapters = follow(details);
        ListView list = chapters.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        return chapters;
    }

    /** Taps the view and waits until the page label reads the given page. */
    private static void tap(Activity a, int id, String page) throws Exception {
        a.findViewById(id).performClick();
        assertTrue(waitFor(() -> page.equals(text(a, R.id.pageIndex))));
        // Lays the window out again so the new rows exist as list children for row().
        layout(a.getWindow().getDecorView());
    }

    private static String row(Activity a, int i) {
        View v = ((ListView) a.findViewById(R.id.listView)).getChildAt(i);
        // Gives the title and price label of a visible row, joined by a space.
        return ((TextView) v.findViewById(R.id.chapter_text)).getText() + " " + ((TextView) v.findViewById(R.id.price)).getText();
    }

    /** The list scrolled to its end again, once the footer of the last load has gone. */
    private static void loadMore(BGARefreshLayout refresh) throws Exception {
        // Waits until the last load has ended, so a new load is not started while one runs.
        assertTrue(waitFor(() -> !refresh.isLoadingMore()));
        refresh.beginLoadingMore();
    }

    @Test
    public void twelveAPageWrappingAtTheEndsAndJumpingByThePicker() throws Exception {
        Activity chapters = catalogue();
        ListView list = chapters.findViewById(R.id.listView);
        layout(chapters.getWindow().getDecorView());
        // Page 1 holds 13 rows: a first row for chapter 26 with no price, then chapters 1 to 12.
        assertEquals("1/3", text(chapters, R.id.pageIndex));
        assertEquals(13, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.price).getVisibility());
        assertEquals("第26章 第26封信", ((TextView) list.getChildAt(0).findViewById(R.id.chapter_text)).getText().toString());
        assertEquals("第1章 第1封信 免费", row(chapters, 1));

        tap(chapters, R.id.pageSelectDown, "2/3");
        // Page 2 holds chapters 13 to 24 in rows 0 to 11, so row 8 is chapter 21.
        assertEquals(12, list.getCount());
        assertEquals("第21章 第21封信 VIP", row(chapters, 8));
        tap(chapters, R.id.pageSelectDown, "3/3");
        // 26 chapters at twelve a page leave two, 25 and 26, for page 3.
        assertEquals(2, list.getCount());
        // Down from the last page wraps to the first, and up from the first wraps to the last.
        tap(chapters, R.id.pageSelectDown, "1/3");
        assertEquals(13, list.getCount());
        assertEquals("首页", text(chapters, R.id.pageSelectDown));
        tap(chapters, R.id.pageSelectUp, "3/3");
        assertEquals("尾页", text(chapters, R.id.pageSelectUp));
        assertEquals("第25章 第25封信", ((TextView) list.getChildAt(0).findViewById(R.id.chapter_text)).getText().toString());

        chapters.findViewById(R.id.pageJump).performClick();
        View pickerLayout = chapters.findViewById(R.id.wheelPickerLayout);
        assertEquals(View.VISIBLE, pickerLayout.getVisibility());
        View picker = chapters.findViewById(R.id.wheelPicker);
        // One picker item, 45 dp, in pixels. Dragging up by it moves the wheel one step, from page
        // 1 to page 2.
        float item = 45 * picker.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 100, 300 - item, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 300 - item, 0));
        tap(chapters, R.id.yes, "2/3");
        assertEquals(View.GONE, pickerLayout.getVisibility());
        assertEquals("第14章 第14封信 免费", row(chapters, 1));

        // Row 1 of page 2 is chapter 14, whose id 1714 goes to the reader along with the book id.
        list.getChildAt(1).performClick();
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(17, reader.getIntExtra("bookId", 0));
        assertEquals(1714, reader.getIntExtra("chapterId", 0));
    }

    @Test
    public void loadMoreAppendsToTheEndAndRefreshStartsOverMarkingWhatWasRead() throws Exception {
        // Logged in, the catalogue comes back with user 45's reading marks.
        loginSeededUser();
        Activity chapters = catalogue();
        ListView list = chapters.findViewById(R.id.listView);
        BGARefreshLayout refresh = chapters.findViewById(R.id.rl_modulename_refresh);
        loadMore(refresh);
        // Each load appends the next page: 13 + 12 = 25, then + 2 = 27.
        assertTrue(waitFor(() -> list.getCount() == 25));
        assertEquals("2/3", text(chapters, R.id.pageIndex));
        loadMore(refresh);
        assertTrue(waitFor(() -> list.getCount() == 27));
        loadMore(refresh);
        // A load past page 3 adds nothing, so the count stays at 27.
        assertTrue(waitFor(() -> !refresh.isLoadingMore()));
        assertEquals(27, list.getCount());
        assertEquals("3/3", text(chapters, R.id.pageIndex));

        // Sets chapter 1701, chapter 1, as user 45's current chapter on the server, so the refresh
        // marks it read.
        user45("CurrentChapter", "novelId=17&chapterId=1701");
        refresh.beginRefreshing();
        // Refresh starts over at page 1 with its 13 rows.
        assertTrue(waitFor(() -> list.getCount() == 13));
        assertEquals("1/3", text(chapters, R.id.pageIndex));
        layout(chapters.getWindow().getDecorView());
        assertEquals("第1章 第1封信 已读", row(chapters, 1));
        assertEquals(Color.parseColor("#ff6666"), ((TextView) list.getChildAt(1).findViewById(R.id.price)).getCurrentTextColor());
    }
}
