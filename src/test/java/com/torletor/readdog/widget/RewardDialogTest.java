/*
 * Robolectric test of the reward dialog opened from a book's details screen. A reward with a
 * message succeeds and dismisses the dialog. A second reward at the 100 price gets the
 * insufficient-coins toast, and that dialog's recharge button starts RechargeWapActivity.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.widget.EditText;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.activity.RechargeWapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest extends ServerTestBase {

    private static void send(Dialog dialog, String expectedToast) throws Exception {
        // Clearing earlier toasts makes lastToast null, so the wait below ends only on the toast
        // that this click produces.
        ShadowToast.reset();
        dialog.findViewById(R.id.reward).performClick();
        // The reply toast need not appear during the click itself, so the check waits for one
        // before comparing its text.
        assertTrue(waitFor(() -> lastToast() != null));
        assertEquals(expectedToast, lastToast());
    }

    @Test
    public void rewardTakesTheCoinsAndRefusesWhenShort() throws Exception {
        loginSeededUser();
        BookDetailsActivity details = openDetails(13).get();
        details.findViewById(R.id.rewardAuthors).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog);

        ((EditText) dialog.findViewById(R.id.rewardEdit)).setText("加油！");
        send(dialog, "打赏成功，感谢您的支持！");     // the 100 shown as chosen
        assertFalse(dialog.isShowing());

        details.findViewById(R.id.rewardAuthors).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.rewardPrice100).performClick();
        send(again, "很抱歉，您的阅币不足，请先充值");
        again.findViewById(R.id.Recharge).performClick();
        assertEquals(RechargeWapActivity.class.getName(), nextStarted(details));
    }
}
