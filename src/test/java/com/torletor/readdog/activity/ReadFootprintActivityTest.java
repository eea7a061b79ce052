/*
 * Checks that a reading-history row reopens the reader at the chapter the server holds as current.
 * The test records chapter 1202 of book 12 for the logged-in user, opens the history screen and
 * taps its only row. It then checks the reader Intent's book id, chapter id and book name.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadFootprintActivityTest extends ServerTestBase {

    @Test
    public void rowReopensTheReaderAtThatChapter() throws Exception {
        loginSeededUser();
        // the user read chapter 2 of book 12
        user45("CurrentChapter", "novelId=12&chapterId=1202");

        ReadFootprintActivity activity = Robolectric.buildActivity(ReadFootprintActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The list fills once the request answers and must hold exactly one row. It is laid out
        // before the row's holder is looked up.
        assertTrue(waitFor(() -> rows.getAdapter() != null));
        assertEquals(1, rows.getAdapter().getItemCount());
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(12, reader.getIntExtra("bookId", 0));
        assertEquals(1202, reader.getIntExtra("chapterId", 0));
        assertEquals("云上灯塔", reader.getStringExtra("bookName"));
    }
}
