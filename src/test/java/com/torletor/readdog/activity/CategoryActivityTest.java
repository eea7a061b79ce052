package com.torletor.readdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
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
        return ((CategoryAdapter) list.getAdapter()).getData().stream().map(e -> "" + e.getNoveid()).collect(Collectors.joining(" "));
    }

    private String tap(int filterRow, int tag) throws Exception {
        String before = rows();
        RecyclerView filter = list.getChildAt(0).findViewById(filterRow);
        filter.findViewHolderForAdapterPosition(tag).itemView.findViewById(R.id.tag).performClick();
        waitFor(() -> !before.equals(rows()));
        return rows();
    }

    @Test
    public void filtersRequeryRefreshResetsPagesOfTwelve() throws Exception {
        Activity main = startApp();
        assertTrue(waitFor(() -> BaseApplication.classCategories.size() == 5));
        main.findViewById(R.id.cateMenu).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.gridView) != null && ((GridView) main.findViewById(R.id.gridView)).getChildCount() == 3));
        ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).performClick();
        Activity activity = follow(main);
        list = activity.findViewById(R.id.recyclerView);
        TextView title = activity.findViewById(R.id.titleView);
        assertEquals("玄幻", title.getText().toString());
        assertTrue(waitFor(() -> list.getAdapter() != null && "11 12".equals(rows())));

        assertEquals("12", tap(R.id.attributeRecyclerView, 2));
        assertEquals("免费小说", title.getText().toString());
        assertEquals("11 12", tap(R.id.attributeRecyclerView, 1));
        assertEquals("11", tap(R.id.statusRecyclerView, 2));

        // pull-to-refresh: every filter back to all, newest update first; then most clicked first
        BGARefreshLayout refresh = activity.findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        assertTrue(waitFor(() -> rows().startsWith("15 11 13 16 12 14")));
        String all = tap(R.id.sortRecyclerView, 2);
        assertTrue(all, all.startsWith("11 15 13 12 16 14"));

        // the next page starts at row 12; fewer books than that, so nothing is added
        refresh.beginLoadingMore();
        assertTrue(waitFor(() -> !refresh.isLoadingMore()));
        assertEquals(all, rows());

        list.scrollToPosition(1);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(11, details.getIntExtra("bookId", 0));
    }
}
