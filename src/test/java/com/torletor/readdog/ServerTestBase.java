package com.torletor.readdog;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.concurrent.Callable;

import bookserver.BookServer;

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

    /** Idles the main looper (where responses arrive) until the condition holds, at most 10 s. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The seeded user (id 45, account "reader" / "123456") counts as logged in. */
    protected static void loginSeededUser() {
        BaseApplication.user.setUserId(45);
    }

    /** Text of the latest toast the app's ToastBuilder showed, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastContent)).getText().toString();
    }
}
