/*
 * Opens the finished-books category list from the category tab and checks how its filter rows,
 * pull-to-refresh and load-more change the books shown. The list field is set once the screen
 * opens, and both helpers read it. rows renders the adapter's data as space-separated book ids.
 * tap clicks one tag in a filter row and returns the ids after they change, so each filter step is
 * a single assertEquals on ids in order.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.adapter.CategoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends ServerTestBase {

    private RecyclerView list;

    private String rows() {
        // The ids are joined in adapter order, so a string like "16 12 14 17" checks the order as
        // well as which books are present.
        return ((CategoryAdapter) list.getAdapter()).getData().stream().map(e -> "" + e.getNoveid()).collect(Collectors.joining(" "));
    }

    private String tap(int filterRow, int tag) throws Exception {
        String before = rows();
        // The filter rows are found inside the list's first child view, so that child must be laid
        // out before any tag is tapped.
        RecyclerView filter = list.getChildAt(0).findViewById(filterRow);
        filter.findViewHolderForAdapterPosition(tag).itemView.findViewById(R.id.tag).performClick();
        // The wait's result is ignored. If the ids never change, tap returns the unchanged ids and
        // the caller's assertEquals fails instead.
        waitFor(() -> !before.equals(rows()));
        return rows();
    }

    @Test
    public void filtersRequeryRefreshKeepsThemPagesOfTwelve() throws Exception {
        Activity main = startApp();
        main.findViewById(R.id.cateMenu).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.wanben) != null));
        main.findViewById(R.id.wanben).performClick();
        Activity activity = follow(main);
        list = activity.findViewById(R.id.recyclerView);
        TextView title = activity.findViewById(R.id.titleView);
        assertEquals("完本", title.getText().toString());
        assertTrue(waitFor(() -> list.getAdapter() != null && "16 12 14 17".equals(rows())));    // newest update first

        assertEquals("12 16 14 17", tap(R.id.sortRecyclerView, 2));    // most clicked first
        // The attribute filter narrows four books to three and also changes the title text.
        assertEquals("12 16 14", tap(R.id.attributeRecyclerView, 2));
        assertEquals("免费小说", title.getText().toString());

        // pull-to-refresh loads again what the tags and the title show
        BGARefreshLayout refresh = activity.findViewById(R.id.rl_modulename_refresh);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        refresh.beginRefreshing();
        assertTrue(waitFor(() -> list.getAdapter() != shown));
        assertEquals("12 16 14", rows());
        assertEquals("免费小说", title.getText().toString());
        // Choosing the status tag at position 1 widens the list to five books, keeping the other
        // filters.
        String all = tap(R.id.statusRecyclerView, 1);
        assertEquals("15 13 12 16 14", all);

        // the next page starts at row 12; fewer books than that, so nothing is added
        refresh.beginLoadingMore();
        assertTrue(waitFor(() -> !refresh.isLoadingMore()));
        assertEquals(all, rows());

        // Scrolling makes the holder for row 1 exist. That row holds book 15, which is passed on
        // as the bookId extra.
        list.scrollToPosition(1);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(15, details.getIntExtra("bookId", 0));
    }
}
