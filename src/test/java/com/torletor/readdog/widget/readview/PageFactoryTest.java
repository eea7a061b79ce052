/*
 * Exercises PageFactory and PageWidget on a 480x800 layout with native graphics, so pagination
 * rests on real text measurement. Each test starts from a chapter file that setUp writes to the
 * cache directory. The tests check that pages read forward join back into the exact file text and
 * that paging stops at both ends. They also check that a font size change keeps the reading
 * position on screen, that opening at the end shows the last page, that a missing file gives an
 * empty page, and how taps and drags on the widget map to the touch listener's calls.
 */
package com.torletor.readdog.widget.readview;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import com.torletor.readdog.helper.AppContext;
import com.torletor.readdog.helper.PrefsHelper;
import com.torletor.readdog.settings.ReadSettings;
import com.torletor.readdog.widget.readview.db.BookList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)    // real text measurement
public class PageFactoryTest {

    private PageFactory factory;
    private PageWidget widget;
    private String content;
    private BookList book;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised before PageFactory is built; fontSizeChangeKeepsThePosition later reads the
        // stored font size back through ReadSettings.
        AppContext.init(app);
        PrefsHelper.init(app, "test", Context.MODE_PRIVATE);
        factory = new PageFactory();
        widget = new PageWidget(app, null);
        factory.setPageWidget(widget);
        // Gives the widget its size: the page width, and the tap thirds used in
        // tapThirdsAndDragBackCancel (below 160, 160 to 320, above 320), follow from the 480
        // width.
        widget.layout(0, 0, 480, 800);

        // as ReadNovelActivity writes a chapter
        StringBuilder text = new StringBuilder("  \r\n[第一章 开始]\r\n");
        // Sixty long paragraphs with full-width indents and CRLF endings make enough text for
        // several pages, which the size check in the first test needs (at least three).
        for (int i = 0; i < 60; i++) {
            text.append("　　Paragraph ").append(i).append(": the quick brown fox jumps over the lazy dog, 天地玄黄，宇宙洪荒。")
                    .append("Then it runs far away into the wood and sleeps there until the morning comes.\r\n");
        }
        content = text.toString();
        File file = new File(app.getCacheDir(), "1001.txt");
        FileOutputStream out = new FileOutputStream(file);
        // Written as UTF-8 because the text mixes Chinese and Latin characters.
        out.write(content.getBytes("UTF-8"));
        out.close();
        book = new BookList();
        book.setBookpath(file.getPath());
    }

    @Test
    public void pagesFollowEachOtherAndStopAtBothEnds() {
        factory.openBook(book);
        // A prePage on the first page must leave the factory there.
        factory.prePage();
        assertTrue(factory.isfirstPage());
        List<String> pages = new ArrayList<>();
        pages.add(factory.pageText());
        // islastPage turns true only after a nextPage that cannot move, so every page, the last
        // one included, is added before the loop stops; the join check below depends on this.
        for (factory.nextPage(); !factory.islastPage(); factory.nextPage()) {
            pages.add(factory.pageText());
        }
        assertTrue(pages.size() >= 3);
        StringBuilder joined = new StringBuilder();
        for (String page : pages) {
            assertFalse(page.trim().isEmpty());
            joined.append(page);
        }
        // Exact equality means pages neither drop nor repeat characters, including the leading
        // spaces and the CRLF line ends.
        assertEquals(content, joined.toString());

        factory.prePage();
        assertFalse(factory.isfirstPage());
        // The failed nextPage left the factory on the last page, so one step back shows the page
        // before it.
        assertEquals(pages.get(pages.size() - 2), factory.pageText());
    }

    @Test
    public void fontSizeChangeKeepsThePosition() {
        factory.openBook(book);
        factory.nextPage();
        factory.nextPage();
        String before = factory.pageText();
        // Offset of the third page in the chapter, which the page shown after the font change must
        // still cover.
        int start = content.indexOf(before);

        factory.changeFontSize(32);
        String after = factory.pageText();
        int newStart = content.indexOf(after);
        assertNotEquals(before, after);
        // The new page must start at or before the old start and reach past it: with an old start
        // of 900, a new page at 700 of length 300 covers 700..999, which contains 900.
        assertTrue(newStart <= start && start < newStart + after.length());
        assertEquals(32, ReadSettings.getInstance().getFontSize());
    }

    @Test
    public void openAtEndShowsTheLastPage() {
        // The second argument opens the book at its end rather than its start.
        factory.openBook(book, true);
        assertTrue(content.endsWith(factory.pageText()));
        factory.nextPage();
        assertTrue(factory.islastPage());
        factory.prePage();
        // The chapter spans several pages, so one step back from the end does not reach the first
        // page.
        assertFalse(factory.isfirstPage());
    }

    @Test
    public void missingFileGivesABlankPage() {
        BookList missing = new BookList();
        missing.setBookpath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.txt").getPath());
        factory.openBook(missing);
        // An absent file gives empty text but still a page object, and paging forward from it
        // reports the end at once.
        assertEquals("", factory.pageText());
        assertNotNull(factory.getCurPage());
        factory.nextPage();
        assertTrue(factory.islastPage());
    }

    @Test
    public void tapThirdsAndDragBackCancel() {
        final List<String> calls = new ArrayList<>();
        widget.setTouchListener(new PageWidget.TouchListener() {
            public void center() { calls.add("center"); }
            // Each callback records its name and forwards the move to the factory; the recorded
            // list is what the test compares.
            public Boolean prePage() { calls.add("pre"); factory.prePage(); return !factory.isfirstPage(); }
            public Boolean nextPage() { calls.add("next"); factory.nextPage(); return !factory.islastPage(); }
            public void cancel() { calls.add("cancel"); factory.cancelPage(); }
        });
        factory.openBook(book);
        // With the book at its start, a tap at 50 (left third) asks for the previous page, 240
        // (middle third) calls center and 430 (right third) asks for the next page.
        touch(MotionEvent.ACTION_DOWN, 50); touch(MotionEvent.ACTION_UP, 50);
        touch(MotionEvent.ACTION_DOWN, 240); touch(MotionEvent.ACTION_UP, 240);
        touch(MotionEvent.ACTION_DOWN, 430); touch(MotionEvent.ACTION_UP, 430);
        String page = factory.pageText();
        // The drag goes left from 300 to 150, which starts a forward turn (the second next), then
        // returns to 300, so the release cancels it.
        touch(MotionEvent.ACTION_DOWN, 300); touch(MotionEvent.ACTION_MOVE, 150); touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        assertEquals("[pre, center, next, next, cancel]", calls.toString());
        // The cancelled turn leaves the page that the right-third tap had shown.
        assertEquals(page, factory.pageText());
    }

    private void touch(int action, float x) {
        // Every event uses downTime and eventTime 0 and y 400, the vertical middle of the 800px
        // view, so only x and the action vary.
        widget.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 400, 0));
    }
}
