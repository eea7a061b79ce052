/*
 * Checks end to end that a recharge paid through RechargeWapActivity shows up in
 * RechargeRecordActivity's list for the seeded user. The record screen is opened first, before any
 * order exists, and must show its empty text. Then an order is opened by tapping pay, marked paid
 * on the test server's billing side, and confirmed by a second tap. A fresh record screen must
 * then list exactly that one order with its detail text.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.adapter.RechargeRecordAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeRecordActivityTest extends ServerTestBase {

    @Test
    public void paidOrderAppearsAsRecord() throws Exception {
        loginSeededUser();
        RechargeRecordActivity empty = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        TextView none = empty.findViewById(R.id.noneView);
        // Polled with waitFor rather than read right after setup; the assertion fails if the empty
        // view never becomes visible.
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("暂无记录", none.getText().toString());

        // an order opened from the recharge screen, paid on the test side, then asked for again
        RechargeWapActivity recharge = Robolectric.buildActivity(RechargeWapActivity.class).setup().get();
        RecyclerView options = recharge.findViewById(R.id.recyclerView);
        // All three recharge options must be loaded before the tap, so the pay button acts on an
        // option and not on an empty list.
        assertTrue(waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 3));
        recharge.findViewById(R.id.payButton).performClick();
        // The first tap asks about an order nobody has paid yet, so the unpaid toast is expected
        // and the activity stays open.
        assertTrue(waitFor(() -> "未支付".equals(lastToast())));
        server.billing().markPaid(server.billing().lastOrder());
        // Toast history is cleared so the toast read after the second tap can only come from that
        // tap.
        ShadowToast.reset();
        recharge.findViewById(R.id.payButton).performClick();
        assertTrue(waitFor(recharge::isFinishing));
        assertEquals("充值成功", lastToast());

        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        RecyclerView records = activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> records.getAdapter() != null));
        RechargeRecordAdapter adapter = (RechargeRecordAdapter) records.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // The record's detail is the default option's 1000 + 100 coins for ￥10.
        assertEquals("1100阅币 ￥10", adapter.getData().get(0).getOrderdetail());
    }
}
