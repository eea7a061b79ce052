/*
 * Drives the novel reader through taps, menus, broadcasts and logins. The chapter files it saves
 * under StoragePaths.bookDir serve as the check for which page is on screen. visitorOnAFreshDevice
 * runs before each test, deleting saved books and clearing the static PageFactory so font, theme
 * and battery state do not carry over. The helpers build on one another. tap sends a touch at an
 * x, tapUntil repeats it up to five times, turn first waits for the chapter file, and showing
 * compares PageFactory's current page text with that file.
 */
package com.torletor.readdog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torletor.readdog.R;
import com.torletor.readdog.ServerTestBase;
import com.torletor.readdog.adapter.BookShelfAdapter;
import com.torletor.readdog.settings.ThemeColors;
import com.torletor.readdog.storage.StoragePaths;
import com.torletor.readdog.widget.readview.PageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadNovelActivityTest extends ServerTestBase {

    /**
     * These are touch x positions on the page view; every tap uses y 200. The tests use LEFT and
     * RIGHT to turn pages back and forward, and CENTER to show or hide the top bar.
     */
    private static final float LEFT = 10, CENTER = 160, RIGHT = 310;
    private Activity reader;

    @Before
    public void visitorOnAFreshDevice() {
        // loginMode is static, so it is set back to login to keep a switch to registration made by
        // an earlier test from leaking.
        RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deleteAll(new File(StoragePaths.bookDir));
        ReflectionHelpers.setStaticField(PageFactory.class, "pageFactory", null);    // font, theme and battery start anew
    }

    @Test
    public void opensAtTheFirstChapterSavesItAndTurnsIntoItsNeighbours() throws Exception {
        // Storage starts denied, so opening the book goes through the permission prompt that
        // openBook11FromTheShelf answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openBook11FromTheShelf();
        assertTrue(new File(StoragePaths.bookDir + "11/1101.txt").exists());
        tap(CENTER);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.re_Top).getVisibility());
        tap(CENTER);
        assertEquals(View.GONE, reader.findViewById(R.id.re_Top).getVisibility());
        tap(RIGHT);                                  // saved once the reader turns to it
        assertTrue(waitFor(() -> showing(1102)));
        turn(LEFT, 1101);
    }

    @Test
    public void menuSetsThemeFontBrightnessAndOpensTheCatalog() throws Exception {
        openBook11FromTheShelf();
        tap(CENTER);
        reader.findViewById(R.id.lin_Setting).performClick();
        // The seven theme swatches sit in the horizontal list's first child. Picking green paints
        // the page's corner pixel in that theme's colour.
        ViewGroup themes = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.hlv_BgChoose)).getChildAt(0);
        assertEquals(7, themes.getChildCount());
        themes.getChildAt(ThemeColors.THEME_GREEN).findViewById(R.id.iv_Bg).performClick();
        assertEquals(ThemeColors.getThemeColor(ThemeColors.THEME_GREEN), drawn().getPixel(2, 2));
        // lin_Theme toggles a black background, and a second tap returns to the chosen theme.
        reader.findViewById(R.id.lin_Theme).performClick();
        assertEquals(Color.BLACK, drawn().getPixel(2, 2));
        reader.findViewById(R.id.lin_Theme).performClick();
        assertEquals(ThemeColors.getThemeColor(ThemeColors.THEME_GREEN), drawn().getPixel(2, 2));

        // At font progress 0 the page holds more text. At 10 it shows a shorter prefix of the same
        // text, because the page still starts at the same place.
        drag(R.id.sbFontSize, 0);
        String whole = page();
        drag(R.id.sbFontSize, 10);
        assertTrue(whole.startsWith(page()) && page().length() < whole.length());
        // Brightness progress 30 sets the window's screenBrightness to 0.3.
        drag(R.id.sbBgSize, 30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // Two battery broadcasts with levels 90 and 10 must give differently drawn pages. The
        // waits let the receiver run before each drawing.
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
        waitFor(() -> true);
        Bitmap full = drawn();
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        waitFor(() -> true);
        assertFalse(full.sameAs(drawn()));

        // The catalog item starts AllChapterActivity with book id 11.
        reader.findViewById(R.id.lin_CatalogList).performClick();
        Intent catalog = shadowOf(reader).getNextStartedActivity();
        assertEquals(AllChapterActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(11, catalog.getIntExtra("bookId", 0));

        // The first back only hides the menu bars. The second one finishes the reader.
        back();
        assertEquals(View.GONE, reader.findViewById(R.id.lin_Bottom).getVisibility());
        assertFalse(reader.isFinishing());
        back();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void visitorLogsInThenPaidChaptersAreBoughtWithCoins() throws Exception {
        readOnToChapter3AndLogIn(false, "reader", "123456");
        assertTrue(waitFor(() -> user45("Mine", "").getInt("coin") == 80));    // the chapter waiting for the login, 1104, is bought
        Dialog dialog = shownDialog(R.id.buyRead);  // preloading 1105 asks for it (under a guide picture)
        assertEquals("请购买下一章获得流畅体验", text(dialog, R.id.readHead));
        assertEquals("价格：30阅币", text(dialog, R.id.price));
        assertEquals("余额：80阅币", text(dialog, R.id.balance));
        CheckBox autoBuy = dialog.findViewById(R.id.autoBuyChapter);
        assertTrue(autoBuy.isChecked());
        autoBuy.performClick();                      // off: every paid chapter asks
        dialog.findViewById(R.id.cancelButton).performClick();

        // Reaching 1104 shows the dialog again now that auto-buy is off. After cancelling, tapping
        // on past 1104 brings it back with the buy-to-read heading. Buying shows 1105 and takes 30
        // coins, from 80 to 50.
        turn(RIGHT, 1104);
        assertTrue(waitFor(dialog::isShowing));
        dialog.findViewById(R.id.cancelButton).performClick();
        tapUntil(RIGHT, () -> !showing(1104));
        assertTrue(waitFor(() -> dialog.isShowing() && text(dialog, R.id.readHead).equals("码字不易，请购买后阅读")));
        dialog.findViewById(R.id.buyRead).performClick();
        assertTrue(waitFor(() -> showing(1105)));
        tap(RIGHT);
        tap(RIGHT);                                  // past the last chapter the page stays
        assertTrue(showing(1105));
        assertEquals(50, user45("Mine", "").getInt("coin"));
    }

    @Test
    public void shortCoinsSendToRechargeAndTheReaderTurnsBack() throws Exception {
        // The new account from registration has no coins, so the chapter waiting for the login is
        // not bought and the toast says so.
        readOnToChapter3AndLogIn(true, "newreader", "654321");
        assertTrue(waitFor(() -> "您没有充值，无法阅读当前章节！".equals(lastToast())));
        tapUntil(RIGHT, () -> !showing(1103));
        Dialog dialog = shownDialog(R.id.buyRead);
        assertEquals("码字不易，请购买后阅读", text(dialog, R.id.readHead));
        assertEquals("余额：0阅币", text(dialog, R.id.balance));
        // With a balance of 0, buying starts the recharge screen with a not-enough-coins toast.
        // Left taps then bring the reader back to 1103.
        dialog.findViewById(R.id.buyRead).performClick();
        assertEquals(RechargeWapActivity.class.getName(), follow(reader).getClass().getName());
        assertEquals("阅币不足，请充值！", lastToast());
        tapUntil(LEFT, () -> showing(1103));
    }

    @Test
    public void tapsWhileTheChapterHasNotArrivedTurnNowhere() throws Exception {
        // With no server, chapter 1102 never arrives. Taps on either side must neither turn the
        // page nor close the reader.
        serverGone();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReadNovelActivity.class).putExtra("bookId", 11).putExtra("chapterId", 1102);
        reader = Robolectric.buildActivity(ReadNovelActivity.class, open).setup().get();
        settle();
        tap(LEFT);
        tap(RIGHT);
        assertFalse(reader.isFinishing());
    }

    private void openBook11FromTheShelf() throws Exception {
        Activity main = startApp();
        RecyclerView shelf = main.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() > 0));
        layout(shelf);
        // Searches the shelf data for book 11 one position at a time. The loop has no bound of its
        // own, so a shelf without book 11 ends in an IndexOutOfBoundsException.
        int at = 0;
        while (((BookShelfAdapter) shelf.getAdapter()).getData().get(at).getId() != 11) at++;    // recommended to a visitor
        shelf.findViewHolderForAdapterPosition(at).itemView.performClick();
        reader = follow(main);
        // Opened from the shelf with no saved chapter, the Intent carries chapterId 0, and the
        // reader then shows 1101.
        assertEquals(0, reader.getIntent().getIntExtra("chapterId", -1));
        settle();
        if (shadowOf(reader).getLastRequestedPermission() != null) {    // granted through the prompt once the preloads asked too
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The prompt's answer is delivered by hand, with request code 10086 and a granted
            // result.
            reader.onRequestPermissionsResult(10086, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertTrue(waitFor(() -> showing(1101)));
    }

    private void readOnToChapter3AndLogIn(boolean register, String account, String password) throws Exception {
        openBook11FromTheShelf();
        turn(RIGHT, 1102);
        turn(RIGHT, 1103);
        // Reaching 1103 as a visitor shows the login toast and starts the login screen. With
        // register true it is switched to registration first.
        assertTrue(waitFor(() -> "即将读取付费章节，请登录！".equals(lastToast())));
        Activity login = follow(reader);
        if (register) {
            login.findViewById(R.id.switchMode).performClick();
        }
        ((TextView) login.findViewById(R.id.accountInput)).setText(account);
        ((TextView) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.submitButton).performClick();
        assertTrue(waitFor(login::isFinishing));
        // Only the reader's onResume is called once the login finishes, so the reader goes on with
        // the chapter that was waiting for the login.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(reader);
    }

    /** Waits for the chapter's file (preloaded while the reader reads), then taps until it shows. */
    private void turn(float x, int chapter) throws Exception {
        assertTrue(waitFor(() -> new File(StoragePaths.bookDir + "11/" + chapter + ".txt").exists()));
        tapUntil(x, () -> showing(chapter));
    }

    private void tapUntil(float x, Callable<Boolean> shown) throws Exception {
        // The condition is checked before each tap, so a page already shown costs no tap. After at
        // most five taps the final assertTrue fails if the condition is still false.
        for (int i = 0; i < 5 && !shown.call(); i++) {
            tap(x);
        }
        assertTrue(shown.call());
    }

    private void tap(float x) throws Exception {
        View view = reader.findViewById(R.id.book_page);
        // Down and up share one timestamp and position, so the page view sees a tap with no
        // movement.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 200, 0));
        waitFor(() -> true);
    }

    private void drag(int bar, int progress) {
        SeekBar seekBar = reader.findViewById(bar);
        seekBar.setProgress(progress);
        // setProgress from code reports fromUser false, so the listener is called again with true,
        // as a user's drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private void back() {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private Bitmap drawn() {
        View view = reader.findViewById(R.id.book_page);
        // Draws the page view into an ARGB bitmap so single pixels can be compared. NATIVE
        // graphics mode on the class is what gives real pixel values.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String page() throws Exception {
        // pageText is private in PageFactory, so it is read by reflection from the shared
        // instance.
        Method pageText = PageFactory.class.getDeclaredMethod("pageText");
        pageText.setAccessible(true);
        return (String) pageText.invoke(PageFactory.getInstance());
    }

    /** Whether the page shows a part of that chapter's saved text. */
    private static boolean showing(int chapter) throws Exception {
        File file = new File(StoragePaths.bookDir + "11/" + chapter + ".txt");
        String page = page();
        // A blank page never counts, since an empty or whitespace page would be found in any text.
        // The file is read as UTF-8 and must contain the page's whole text.
        return file.exists() && !page.trim().isEmpty() && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(page);
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing folder. In that case the loop is
        // skipped and only delete runs, whose result is ignored.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
