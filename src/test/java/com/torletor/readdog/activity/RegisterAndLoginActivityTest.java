/*
 * Runs RegisterAndLoginActivity against the test server for a good login, a wrong password and a
 * new registration. submit builds the activity, flips it to register mode when asked, fills both
 * fields and taps submit; each test then waits for the screen to finish or for a toast. The test
 * registers itself on the default EventBus to catch the TabEvent posted after login, and setUp and
 * tearDown pair the register and unregister so no test leaves a subscriber behind. setUp also
 * resets the static loginMode, since a static value set in one test would otherwise carry over to
 * the next.
 */
package com.torletor.readdog.activity;

import android.widget.EditText;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginActivityTest extends ServerTestBase {

    /**
     * Last TabEvent received from the bus; stays null until one is posted.
     */
    private TabEvent tabEvent;

    @Subscribe
    public void onTabEvent(TabEvent event) {
        tabEvent = event;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // loginMode is static, so it is reset before each test; submit's single switch tap depends
        // on starting from login mode.
        RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private RegisterAndLoginActivity submit(boolean switchToRegister, String account, String password) {
        RegisterAndLoginActivity activity = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
        if (switchToRegister) {
            // One tap turns the form from login to register, given the reset in setUp.
            activity.findViewById(R.id.switchMode).performClick();
        }
        ((EditText) activity.findViewById(R.id.accountInput)).setText(account);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.submitButton).performClick();
        return activity;
    }

    @Test
    public void loginLoadsStoresUserAndOpensMeTab() throws Exception {
        RegisterAndLoginActivity activity = submit(false, "reader", "123456");
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(45, BaseApplication.user.getUserId());
        assertEquals("书虫小读", BaseApplication.user.getUsername());
        // A successful login leaves the user data stored in preferences under the key other.
        assertNotNull(PrefsUtils.getString(activity, "other"));
        // The tab event is checked only after the activity is destroyed, so it must have been
        // posted by then, not merely when the screen finished.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertEquals(TabEvent.Tab.me, tabEvent.getTab());
    }

    @Test
    public void wrongPasswordIsRefusedAndScreenStays() throws Exception {
        RegisterAndLoginActivity activity = submit(false, "reader", "wrong");
        assertTrue(waitFor(() -> lastToast() != null));
        assertEquals("登录失败，账号或密码错误", lastToast());
        assertFalse(activity.isFinishing());
        // A refused login leaves the user id at 0, as before any login.
        assertEquals(0, BaseApplication.user.getUserId());
    }

    @Test
    public void registerCreatesAndLogsInNewAccount() throws Exception {
        RegisterAndLoginActivity activity = submit(true, "newreader", "abc123");
        assertTrue(waitFor(activity::isFinishing));
        // The new account must get an id other than 0 and other than the seeded user's 45.
        assertNotEquals(0, BaseApplication.user.getUserId());
        assertNotEquals(45, BaseApplication.user.getUserId());
        assertTrue(PrefsUtils.getBoolean(activity, "loginGiftMoney"));    // claimed once MainActivity shows "me"
    }
}
