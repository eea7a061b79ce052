/*
 * Exercises the main screen's tabs, visitor registration, a permission request on one channel, and
 * a login that finishes while the main screen is stopped. The main field holds the activity under
 * test. screen reads its state as one string: the fragment class in the frame, then the resource
 * names of the five tab icons. A single assertEquals therefore checks both the fragment shown and
 * which icon is marked. Instrumentation calls move the main screen through pause, stop, restart
 * and resume around a login, as the system would when another activity covers it.
 */
package com.torletor.readdog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    private FragmentActivity main;

    /** The fragment on screen, then the five tab icons. */
    private String screen() throws Exception {
        waitFor(() -> true);
        StringBuilder s = new StringBuilder(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass().getSimpleName());
        for (int id : new int[]{R.id.bookshelfMenu, R.id.homeMenu, R.id.cateMenu, R.id.sortMenu, R.id.meMenu}) {
            // The icon is identified by the resource id its drawable was created from, turned into
            // its entry name. For example, the bookshelf icon reads shujia2_03 while its tab is
            // current and shujia1 otherwise.
            int icon = shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append(' ').append(main.getResources().getResourceEntryName(icon));
        }
        return s.toString();
    }

    @Test
    public void firstStartRegistersAVisitorALaterStartRestoresIt() throws Exception {
        main = (FragmentActivity) startApp();
        // A non-zero visitor id shows that the first start finished registering a visitor with the
        // server.
        assertTrue(waitFor(() -> BaseApplication.user.getVisitorid() != 0));
        int visitor = BaseApplication.user.getVisitorid();
        // Unregistering the first MainActivity from EventBus keeps it from handling events meant
        // for the second instance started below.
        EventBus.getDefault().unregister(main);

        // a later start, on what the server would take for another device
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        // Clearing the user and running the application's onCreate again must bring back the same
        // visitor id, even though ANDROID_ID now differs, so no new visitor is registered.
        BaseApplication.user = new UserEntity();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(visitor, BaseApplication.user.getVisitorid());
        main = (FragmentActivity) startApp();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Waiting for the pager and settling lets any request made by this second start finish
        // before the id is checked again.
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        settle();
        assertEquals(visitor, BaseApplication.user.getVisitorid());
    }

    @Test
    public void aTgStartWithSmsHeldGoesOnToAskForAccounts() throws Exception {
        // On the channel set by tgChannel, SMS is both granted and marked as held in prefs. The
        // start therefore skips it, and the request it makes is for GET_ACCOUNTS.
        tgChannel();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        PrefsUtils.put(RuntimeEnvironment.getApplication(), "android.permission.SEND_SMS", true);    // held since an earlier start
        main = (FragmentActivity) startApp();
        assertEquals("android.permission.GET_ACCOUNTS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tabsSwitchScreensAndMeNeedsALoginThenShowsMeWithTheRegistrationGift() throws Exception {
        main = (FragmentActivity) startApp();
        // Each tab click swaps the fragment and marks only that tab's icon. The category icon ends
        // in _03 in both states, so only its digit tells them apart.
        assertEquals("BookShelfFragment shujia2_03 shucheng1 fenlei1_03 paihang1 wode1", screen());
        main.findViewById(R.id.homeMenu).performClick();
        assertEquals("HomeFragment shujia1 shucheng2_03 fenlei1_03 paihang1 wode1", screen());
        main.findViewById(R.id.cateMenu).performClick();
        assertEquals("CategoryFragment shujia1 shucheng1 fenlei2_03 paihang1 wode1", screen());
        main.findViewById(R.id.sortMenu).performClick();
        assertEquals("HotSortFragment shujia1 shucheng1 fenlei1_03 paihang2_03 wode1", screen());
        main.findViewById(R.id.bookshelfMenu).performClick();
        assertEquals("BookShelfFragment shujia2_03 shucheng1 fenlei1_03 paihang1 wode1", screen());

        // Me needs a login. For a visitor the tap starts the login screen and leaves the bookshelf
        // tab current.
        main.findViewById(R.id.meMenu).performClick();
        Activity login = follow(main);
        assertTrue(login instanceof RegisterAndLoginActivity);
        assertEquals("BookShelfFragment shujia2_03 shucheng1 fenlei1_03 paihang1 wode1", screen());
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // MainActivity is paused and stopped by hand, as if covered by the login screen. The gift
        // dialog and the me tab appear only after it is restarted and resumed below.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        // switchMode turns the login screen into registration, so this creates a new account.
        login.findViewById(R.id.switchMode).performClick();
        ((EditText) login.findViewById(R.id.accountInput)).setText("newreader");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("abc123");
        login.findViewById(R.id.submitButton).performClick();
        assertTrue(waitFor(login::isFinishing));
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        device.callActivityOnDestroy(login);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("MeFragment shujia1 shucheng1 fenlei1_03 paihang1 wode2_03", screen());
        Dialog gift = ShadowDialog.getLatestDialog();
        ImageView picture = (ImageView) ((ViewGroup) gift.findViewById(android.R.id.content)).getChildAt(0);
        // The gift dialog's picture is the first child of its content view, and its drawable must
        // come from linquchenggong_02.
        assertEquals(R.mipmap.linquchenggong_02, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLoginFromBookDetailsLeavesMainActivityWorking() throws Exception {
        main = (FragmentActivity) startApp();
        settle();
        Activity details = openDetails(13).get();    // opened over MainActivity, which stops
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        // Saving state before the stop matches the system's order. A fragment commit made while
        // stopped would then throw IllegalStateException, so the test only passes if MainActivity
        // still switches to the me tab after it resumes.
        device.callActivityOnSaveInstanceState(main, new Bundle());
        device.callActivityOnStop(main);
        // The shelf button on the details screen sends the visitor to login. Details must stay
        // open once the login finishes.
        details.findViewById(R.id.addShelf).performClick();
        Activity login = follow(details);
        ((EditText) login.findViewById(R.id.accountInput)).setText("reader");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("123456");
        login.findViewById(R.id.submitButton).performClick();
        assertTrue(waitFor(login::isFinishing));
        device.callActivityOnDestroy(login);
        assertFalse(details.isFinishing());
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        assertEquals("MeFragment shujia1 shucheng1 fenlei1_03 paihang1 wode2_03", screen());
    }

    @Test
    public void categoryTabWhileItsListLoadsSwitchesToHome() throws Exception {
        main = (FragmentActivity) startApp();
        settle();
        // The static category list is swapped for an empty one to look as if it is still loading,
        // then restored so that later tests in the same process see the loaded list.
        List<BookCategory> loaded = BaseApplication.classCategories;
        BaseApplication.classCategories = new ArrayList<>();
        // With no categories the tab falls back to home and a toast says it is still initializing.
        main.findViewById(R.id.cateMenu).performClick();
        assertEquals("HomeFragment shujia1 shucheng2_03 fenlei1_03 paihang1 wode1", screen());
        assertEquals("正在初始化...", lastToast());
        BaseApplication.classCategories = loaded;
    }
}
