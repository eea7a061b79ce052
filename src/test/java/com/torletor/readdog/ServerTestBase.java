package com.torletor.readdog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.concurrent.Callable;

import bookserver.BookServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the book server once per test class and points the app at it.
 */
public abstract class ServerTestBase {

    protected static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        System.setProperty("readdog.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("readdog.server");
        server.stop();
    }

    /** Runs the main looper (where responses arrive), its clock in step, until the condition holds, at most 10 s. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for the next activity the given one starts (a permission request passes by) and brings it up as the device would. */
    protected static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The app from its launcher: the splash, skipped, opens MainActivity. */
    protected static Activity startApp() throws Exception {
        Activity splash = Robolectric.buildActivity(com.torletor.readdog.activity.SplashActivity.class).setup().get();
        splash.findViewById(R.id.getSmsVerCode).performClick();
        return follow(splash);
    }

    /** The seeded user (id 45, account "reader" / "123456") counts as logged in. */
    protected static void loginSeededUser() {
        BaseApplication.user.setUserId(45);
    }

    /** The seeded user logged in, the app started and its "me" tab shown. */
    protected static Activity startAppOnMeTab() throws Exception {
        loginSeededUser();
        Activity main = startApp();
        main.findViewById(R.id.meMenu).performClick();
        waitFor(() -> main.findViewById(R.id.setting) != null);
        return main;
    }

    /** Text of the latest toast the app's ToastBuilder showed, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastContent)).getText().toString();
    }
}
