/*
 * Tests the daily red packet dialog that appears when the app starts for a logged-in user. start
 * relaunches the app, destroying the main activity left from the previous start, and returns the
 * dialog found by its open button. open taps that button, follows into RedPacketsActivity and
 * returns its final message. The coin balance shows the reward is paid only once: the first open
 * adds 10 and the second is refused with no change.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedPacketsActivityTest extends ServerTestBase {

    /**
     * Main activity of the latest start; destroyed before the next start so only one app instance
     * is live at a time.
     */
    private Activity main;

    @Test
    public void aLoggedInStartShowsTheRedPacketWhichPaysOncePerDay() throws Exception {
        loginSeededUser();
        Dialog packet = start();
        packet.findViewById(R.id.closeButton).performClick();
        // Closing the dialog just dismisses it; the reward is only claimed through the open
        // button.
        assertFalse(packet.isShowing());

        assertEquals("领取成功，获得10阅币", open(start()));
        // The seeded balance plus the 10-coin reward gives 110.
        assertEquals(110, user45("Mine", "").getInt("coin"));
        assertEquals("今天已经领取过了，明天再来吧", open(start()));
        assertEquals(110, user45("Mine", "").getInt("coin"));
    }

    /** The app started again (the one before it closed), its red packet dialog showing. */
    private Dialog start() throws Exception {
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        main = startApp();
        return shownDialog(R.id.openRedPackets);
    }

    /** Opens the packet: once it has turned, RedPacketsActivity shows the server's answer. */
    private String open(Dialog packet) throws Exception {
        packet.findViewById(R.id.openRedPackets).performClick();
        TextView message = follow(main).findViewById(R.id.redPacketMessage);
        // The message first shows a loading text; waiting until it changes yields the server's
        // answer.
        assertTrue(waitFor(() -> !"正在领取红包...".equals(message.getText().toString())));
        // The dialog closes only after the packet has turned, so its result is read once both
        // waits pass.
        assertTrue(waitFor(() -> !packet.isShowing()));
        return message.getText().toString();
    }
}
