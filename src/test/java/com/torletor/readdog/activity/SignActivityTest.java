/*
 * Checks that SignActivity lets the seeded user sign in only once a day. After the recommendation
 * list has loaded, the first tap changes the button text, shows a toast starting with the success
 * text and sets the streak to one day. Toasts are then reset so the refusal toast from the second
 * tap is the only one read.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest extends ServerTestBase {

    @Test
    public void signInOnceADaySecondRefused() throws Exception {
        loginSeededUser();
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        RecyclerView recommendations = activity.findViewById(R.id.recyclerView);
        // The sign button is only used once the recommendations have loaded.
        assertTrue(waitFor(() -> recommendations.getAdapter().getItemCount() > 0));
        TextView signButton = activity.findViewById(R.id.signButton);
        assertEquals("签到领阅币", signButton.getText().toString());

        signButton.performClick();
        assertTrue(waitFor(() -> "今日已签到".equals(signButton.getText().toString())));
        // Only the start of the toast is fixed; what follows it is not checked.
        assertTrue(lastToast().startsWith("签到成功"));
        assertEquals("已连续签到1天", ((TextView) activity.findViewById(R.id.signDays)).getText().toString());

        // Cleared so the wait below can only be satisfied by the second tap's toast.
        ShadowToast.reset();
        signButton.performClick();
        assertTrue(waitFor(() -> lastToast() != null));
        assertEquals("今天已经签到过了", lastToast());
    }
}
