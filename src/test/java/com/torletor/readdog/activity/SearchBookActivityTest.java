/*
 * Tests SearchBookActivity's search box and its start from a tag passed in the intent. The box
 * test runs three searches on one activity: an empty key only shows a toast and stores nothing, a
 * key with no hits shows the none view, and a key with one hit is saved as homeSearchKey and its
 * row opens BookDetailsActivity for book 12. The second test starts with a bookName extra and
 * checks that the key is put in the box and searched without any tap.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBookActivityTest extends ServerTestBase {

    @Test
    public void searchFromTheBoxKeepsTheKeyAndOpensDetails() throws Exception {
        SearchBookActivity activity = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.searchInput);
        TextView none = activity.findViewById(R.id.noneView);
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        View searchButton = activity.findViewById(R.id.searchButton);

        searchButton.performClick();
        assertEquals("请输入书名或作者", lastToast());
        // An empty search stores no key, so nothing was saved in preferences.
        assertNull(PrefsUtils.getString(activity, "homeSearchKey"));

        input.setText("没有这本书");
        searchButton.performClick();
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        // The none view shows the no-results text instead of an empty list.
        assertEquals("没有找到相关小说", none.getText().toString());

        input.setText("苏念");
        searchButton.performClick();
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 1));
        // The none view left from the failed search is hidden again once results arrive.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("苏念", PrefsUtils.getString(activity, "homeSearchKey"));
        // Laid out first so findViewHolderForAdapterPosition(0) has a holder to return.
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The only hit for this author key is book 12, passed to the details screen as bookId.
        assertEquals(12, details.getIntExtra("bookId", 0));
    }

    @Test
    public void tagFromTheDetailsPageIsSearchedAtOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBookActivity.class).putExtra("bookName", "冒险");
        SearchBookActivity activity = Robolectric.buildActivity(SearchBookActivity.class, intent).setup().get();
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        // The extra fills the box before any search is made.
        assertEquals("冒险", ((EditText) activity.findViewById(R.id.searchInput)).getText().toString());
        // Three books carry this tag, and the list fills with no search tap.
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 3));
    }
}
