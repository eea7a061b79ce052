/*
 * Checks the me tab for a logged-in user: the name, sex icon, level, coins and head picture, with
 * each entry opening its activity. It then switches BaseApplication.user to id 46 and expects the
 * other icon and a default picture. Last, with the server gone and the tabs switched quickly, the
 * saved profile must still reach the screen.
 */
package com.torletor.readdog.category;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends ServerTestBase {

    private Activity main;

    private int sexIcon() {
        // Index 2 is the right-hand drawable beside the name, the sex icon.
        return shadowOf(((TextView) main.findViewById(R.id.userName)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private static boolean headLoaded(String uri) {
        // True once ImageLoader's memory cache holds any bitmap for the uri. The cache is cleared
        // before the tab opens, so only a load in this test counts.
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /**
     * Clicks an entry and returns the simple class name of the activity it started.
     */
    private String opened(int entry) {
        main.findViewById(entry).performClick();
        String name = nextStarted(main);
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Test
    public void profileWithSexIconLevelCoinsHeadAndEntries() throws Exception {
        loginSeededUser();
        main = startApp();
        ImageLoader.getInstance().clearMemoryCache();
        main.findViewById(R.id.meMenu).performClick();
        // The screen appends a tab character to the name, so the exact text includes it.
        assertTrue(waitFor(() -> main.findViewById(R.id.userName) != null && text(main, R.id.userName).equals("书虫小读\t")));
        assertEquals(R.mipmap.man, sexIcon());
        assertEquals("VIP1", text(main, R.id.level));
        assertEquals("100\t阅币", text(main, R.id.money));
        // The head uri comes from the server's profile for user 45.
        assertTrue(waitFor(() -> headLoaded("http://files.example/img/avatar45.jpg")));
        assertEquals(45, BaseApplication.user.getUserId());
        assertEquals("书虫小读", BaseApplication.user.getUsername());

        assertEquals("RechargeWapActivity", opened(R.id.recharge));
        assertEquals("SignActivity", opened(R.id.signToMoney));
        assertEquals("RechargeRecordActivity", opened(R.id.rechargeRecord));
        assertEquals("SettingActivity", opened(R.id.setting));
        assertEquals("MeDataActivity", opened(R.id.editMeData));
        assertEquals("MeDataActivity", opened(R.id.relativeLayout));

        // a woman without a head picture: the other icon and the pinned default picture
        BaseApplication.user.setUserId(46);
        main.findViewById(R.id.meMenu).performClick();
        assertTrue(waitFor(() -> text(main, R.id.userName).equals("小满\t")));
        assertEquals(R.mipmap.woman, sexIcon());
        assertTrue(waitFor(() -> headLoaded("drawable://2130903084")));

        // offline, the me tab and the home tab left before their saved answers come
        main.findViewById(R.id.homeMenu).performClick();
        settle();
        serverGone();
        FragmentManager tabs = ((FragmentActivity) main).getSupportFragmentManager();
        // executePendingTransactions carries out each switch at once, so every tab is replaced
        // before its answers arrive. The last me tab must still show the saved name.
        for (int tab : new int[]{R.id.meMenu, R.id.homeMenu, R.id.meMenu}) {
            main.findViewById(tab).performClick();
            tabs.executePendingTransactions();
        }
        assertTrue(waitFor(() -> text(main, R.id.userName).equals("小满\t")));
    }
}
