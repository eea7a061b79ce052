package com.torletor.readdog.activity;

import android.support.v7.widget.RecyclerView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeWapActivityTest extends ServerTestBase {

    @Test
    public void payingTheDefaultOptionIsAnsweredUnpaidAndCoinsStay() throws Exception {
        loginSeededUser();
        int coins = user45("Mine", "").getInt("coin");
        RechargeWapActivity activity = Robolectric.buildActivity(RechargeWapActivity.class).setup().get();
        RecyclerView options = activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 3));

        activity.findViewById(R.id.payButton).performClick();
        assertTrue(waitFor(() -> lastToast() != null));
        assertEquals("未支付", lastToast());
        assertFalse(activity.isFinishing());
        // the order was opened for the server's default option (1000 + 100 coins)
        assertTrue(server.billing().detail(server.billing().lastOrder()).contains("1100阅币"));
        assertEquals(coins, user45("Mine", "").getInt("coin"));
    }
}
