package com.torletor.readdog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.utils.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import bookserver.BookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the book server once per test class and points the app at it.
 */
public abstract class ServerTestBase {

    protected static BookServer server;
    private static Activity app;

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

    /** No answer of this test reaches the next one, and the app's MainActivity leaves EventBus. */
    @After
    public void closeApp() throws Exception {
        settle();
        if (app != null && !app.isDestroyed()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(app);
        }
        app = null;
        System.setProperty("readdog.server", server.baseUrl());
    }

    /** For the rest of this test the app's requests find no server (a network failure). */
    protected static void serverGone() {
        BookServer gone = BookServer.start();
        gone.stop();
        System.setProperty("readdog.server", gone.baseUrl());
    }

    /** Runs the main looper until no request is running and nothing is left to deliver. */
    protected static void settle() throws Exception {
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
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
        return app = follow(splash);
    }

    /** The app as installed from a "tg" channel. */
    protected static void tgChannel() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL", "tg-spring");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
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

    /** The details screen as a book row's tap opens it, once loaded and laid out. */
    protected static ActivityController<BookDetailsActivity> openDetails(int bookId) throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("bookId", bookId);
        ActivityController<BookDetailsActivity> c = Robolectric.buildActivity(BookDetailsActivity.class, tap).setup();
        ListView comments = c.get().findViewById(R.id.commentListView);
        assertTrue(waitFor(() -> comments.getAdapter() != null));
        layout(c.get().getWindow().getDecorView());
        return c;
    }

    /** User 45's signed request straight to the book server (setup and checks), its answer. */
    protected static JSONObject user45(String endpoint, String query) throws Exception {
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/android/app/" + endpoint + "?userid=45&ByKey="
                + SignUtils.sign(45 + SignUtils.SIGN_KEY, "") + "&" + query).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Measures and lays the view out 480 px wide, 4000 px high. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Class name of the next activity the given one started. */
    protected static String nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Text of the latest toast the app's ToastBuilder showed, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastContent)).getText().toString();
    }

    /** The showing dialog that holds the given view, once there is one (another dialog may show over it). */
    protected static Dialog shownDialog(int viewId) throws Exception {
        final Dialog[] found = new Dialog[1];
        assertTrue(waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.findViewById(viewId) != null ? d : found[0];
            }
            return found[0] != null;
        }));
        return found[0];
    }
}
