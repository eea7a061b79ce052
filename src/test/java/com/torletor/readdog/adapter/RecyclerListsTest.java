/*
 * Exercises two list helpers in a plain Activity with a 480 by 800 RecyclerView and no app server:
 * StickyDecoration with its StickyHeadContainer, and BaseRecyclerAdapter's header view. setUp
 * builds the view tree fresh for each test. layoutAndDraw must run after every adapter change or
 * scroll: it runs pending main-looper work, measures and lays out at the fixed size, then draws
 * into a bitmap, since item decorations are called while the list is drawn. SectionAdapter gives
 * fixed row heights, so each scroll distance puts the tab row at a known pixel position.
 */
package com.torletor.readdog.adapter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torletor.readdog.adapter.base.BaseRecyclerAdapter;
import com.torletor.readdog.adapter.base.BaseViewHolder;
import com.torletor.readdog.stickitemdecoration.StickyDecoration;
import com.torletor.readdog.stickitemdecoration.StickyHeadContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list helpers under a real RecyclerView: the sticky tab row and the adapter header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerListsTest {

    /**
     * A bare Activity hosting the view tree, so no app screens or server are involved.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Holds the list and, in the sticky test, the container laid over its top.
     */
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Fixed 480x800 so scroll offsets in pixels map to exact row positions.
        root.addView(recyclerView, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
    }

    private void layoutAndDraw() {
        // Runs posted work such as adapter updates before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Drawing into an off-screen bitmap calls the item decorations' draw hooks without a
        // window.
        recyclerView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Rows of 100 px: a 300 px banner (type 4), the tab row (type 2), then 30 books (type 1). */
    private static class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Position 0 is the banner, 1 the tab row and every later position a book row.
            return position == 0 ? 4 : position == 1 ? 2 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // Only the banner is 300 px tall and every other row 100 px, so the tab row's top
            // starts at 300.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewType == 4 ? 300 : 100));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // 1 banner + 1 tab row + 30 books = 32.
            return 32;
        }
    }

    @Test
    public void stickyRowShowsOnceTheTabRowIsScrolledPastAndHidesAboveIt() {
        // The container shows the copy of the tab row; its visibility is what the test reads.
        StickyHeadContainer container = new StickyHeadContainer(activity);
        root.addView(container, new FrameLayout.LayoutParams(480, 120));
        // the container's copy starts 20 px down (the status bar in the app)
        recyclerView.addItemDecoration(new StickyDecoration(container, 2, 20));
        recyclerView.setAdapter(new SectionAdapter());
        layoutAndDraw();
        // Unscrolled, the tab row's top is at 300, far below the copy, so the container stays
        // hidden.
        assertEquals(View.INVISIBLE, container.getVisibility());

        recyclerView.scrollBy(0, 270); // tab row top at 30: not yet under the copy
        layoutAndDraw();
        // 300 - 270 = 30, still more than the copy's 20 px offset.
        assertEquals(View.INVISIBLE, container.getVisibility());

        recyclerView.scrollBy(0, 20); // tab row top at 10
        layoutAndDraw();
        // 300 - 290 = 10, less than 20: the row has reached the copy, so the container shows.
        assertEquals(View.VISIBLE, container.getVisibility());

        recyclerView.scrollBy(0, 1000); // tab row off screen above
        layoutAndDraw();
        // The copy stays shown while the tab row is scrolled out of view above.
        assertEquals(View.VISIBLE, container.getVisibility());

        // Scrolling back 2000 is more than the 1290 scrolled so far, so the list returns to its
        // top and the tab row is again at 300.
        recyclerView.scrollBy(0, -2000);
        layoutAndDraw();
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void headerViewShiftsTheItemsByOne() {
        // Each item uses the platform's one-line layout, its text set by convert.
        BaseRecyclerAdapter<String, BaseViewHolder> adapter = new BaseRecyclerAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
                ((TextView) holder.findView(android.R.id.text1)).setText(item);
            }
        };
        TextView header = new TextView(activity);
        header.setText("filters");
        // The header becomes the adapter's first row, ahead of all data.
        adapter.setHeaderView(header);
        adapter.setData(Arrays.asList("a", "b"));
        recyclerView.setAdapter(adapter);
        layoutAndDraw();

        // Two data rows plus the header make three children.
        assertEquals(3, recyclerView.getChildCount());
        // The header takes position 0, pushing a to 1 and b to 2.
        assertEquals(header, recyclerView.getChildAt(0));
        assertEquals("a", ((TextView) recyclerView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("b", ((TextView) recyclerView.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());

        adapter.addData(Arrays.asList("c"));
        layoutAndDraw();
        // Added data goes after the existing rows, so c sits at child 3, one past its data index
        // 2.
        assertEquals("c", ((TextView) recyclerView.getChildAt(3).findViewById(android.R.id.text1)).getText().toString());
    }
}
