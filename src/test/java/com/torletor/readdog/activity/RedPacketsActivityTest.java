package com.torletor.readdog.activity;

import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedPacketsActivityTest extends ServerTestBase {

    @Test
    public void claimsRedPacketAndShowsServerMessage() throws Exception {
        loginSeededUser();
        RedPacketsActivity activity = Robolectric.buildActivity(RedPacketsActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.redPacketMessage);
        assertTrue(waitFor(() -> !"正在领取红包...".equals(message.getText().toString())));
        assertEquals("领取成功，获得10阅币", message.getText().toString());
    }
}
