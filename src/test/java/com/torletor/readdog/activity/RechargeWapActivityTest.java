/*
 * Drives RechargeWapActivity's pay button through three outcomes: an order still unpaid, the same
 * order once paid, and a new tap with no server reachable. The seeded user's coin balance, read
 * through user45 before and after, shows that coins move only after the billing side marks an
 * order paid. The second activity loads its options first and only then calls serverGone, so the
 * failure comes from the pay tap and not from loading the list.
 */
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
    public void payingTheDefaultOptionShowsTheServersResultNow() throws Exception {
        loginSeededUser();
        int coins = user45("Mine", "").getInt("coin");
        RechargeWapActivity activity = Robolectric.buildActivity(RechargeWapActivity.class).setup().get();
        RecyclerView options = activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 3));

        activity.findViewById(R.id.payButton).performClick();
        assertTrue(waitFor(() -> lastToast() != null));
        assertEquals("未支付", lastToast());
        // An unpaid order keeps the screen open so the user can tap again after paying.
        assertFalse(activity.isFinishing());
        // the order was opened for the server's default option (1000 + 100 coins)
        assertTrue(server.billing().detail(server.billing().lastOrder()).contains("1100阅币"));
        // An unpaid order leaves the balance untouched.
        assertEquals(coins, user45("Mine", "").getInt("coin"));

        server.billing().markPaid(server.billing().lastOrder());
        activity.findViewById(R.id.payButton).performClick();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("充值成功", lastToast());

        // a later order for the same option, tapped while the server cannot be reached
        RechargeWapActivity again = Robolectric.buildActivity(RechargeWapActivity.class).setup().get();
        RecyclerView more = again.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> more.getAdapter() != null));
        // Cut only after the options have arrived, so the failure toast comes from the pay tap
        // itself.
        serverGone();
        again.findViewById(R.id.payButton).performClick();
        assertTrue(waitFor(() -> "支付失败，请检查网络".equals(lastToast())));
        assertFalse(again.isFinishing());
        // The earlier paid order added 1100 and the failed tap added nothing, so the balance is
        // the starting value plus 1100.
        assertEquals(coins + 1100, user45("Mine", "").getInt("coin"));
    }
}
