/*
 * Checks the category tab. After start-up BaseApplication.classCategories holds five classes, and
 * the grid shows them minus the first two. Every tile and fixed tab starts CategoryActivity with
 * filter extras. opened turns each started intent into one comparable string. The test finally
 * cuts the list to a single class and expects an empty grid.
 */
package com.torletor.readdog.category;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.activity.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest extends ServerTestBase {

    /**
     * Builds "className classId status attribute sort" for CategoryActivity, using 9 as each int
     * default so a missing extra shows up as 9. Any other activity is reported by its short class
     * name.
     */
    private static String opened(FragmentActivity main, View tapped) {
        tapped.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName().equals(CategoryActivity.class.getName())
                ? next.getStringExtra("className") + " " + next.getIntExtra("classId", 9) + " " + next.getIntExtra("status", 9)
                + " " + next.getIntExtra("attribute", 9) + " " + next.getIntExtra("sort", 9)
                : next.getComponent().getShortClassName();
    }

    @Test
    public void gridSkipsTheFirstTwoClassesAndFixedTabsCarryTheirFilters() throws Exception {
        FragmentActivity main = (FragmentActivity) startApp();
        settle();
        assertEquals(5, BaseApplication.classCategories.size());
        main.findViewById(R.id.cateMenu).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof CategoryFragment));
        View root = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        GridView grid = root.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        waitFor(() -> grid.getChildCount() == 3);
        // A class tile passes its own id with status and attribute at -1. Each fixed tab passes
        // class id 0 and sets just one filter: wanben and lianzai set status 1 and 0, mianfei sets
        // attribute 0.
        assertEquals("都市 2 -1 -1 0", opened(main, grid.getChildAt(1)));
        assertEquals("完本 0 1 -1 0", opened(main, root.findViewById(R.id.wanben)));
        assertEquals("连载 0 0 -1 0", opened(main, root.findViewById(R.id.lianzai)));
        assertEquals("免费 0 -1 0 0", opened(main, root.findViewById(R.id.mianfei)));
        assertEquals(".activity.SearchBookActivity", opened(main, root.findViewById(R.id.search_button)));

        // a list of one class: an empty grid
        BaseApplication.classCategories = new ArrayList<>(BaseApplication.classCategories.subList(0, 1));
        main.findViewById(R.id.cateMenu).performClick();
        // Clicking the tab again builds a new fragment view. Waiting for a different root ensures
        // the shortened list is the one read.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView() != root));
        View one = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        assertEquals(0, ((GridView) one.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
