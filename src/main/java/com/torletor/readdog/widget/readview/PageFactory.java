/*
 * Singleton reading engine that owns one page bitmap. openBook loads a chapter file, takes a
 * leading bracketed title, splits the text into lines stored as start and end offsets, and treats
 * every linesPerPage lines as a page. drawPage renders the current page with the title, clock,
 * battery and page number into mCurPageBitmap and invalidates PageWidget, which draws getCurPage.
 * setPageWidget links the widget and clears the previous book, so it comes before openBook. Size
 * or font changes repage while keeping the first character of the current page in view.
 */
package com.torletor.readdog.widget.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.torletor.readdog.R;
import com.torletor.readdog.helper.AppContext;
import com.torletor.readdog.helper.PrefsHelper;
import com.torletor.readdog.helper.ScreenUtils;
import com.torletor.readdog.settings.ReadSettings;
import com.torletor.readdog.settings.ThemeColors;
import com.torletor.readdog.widget.readview.db.BookList;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阅读引擎：把章节文本按控件大小和字号分行分页，当前页连同标题、时间、电量画到PageWidget上
 */
public class PageFactory {

    private static PageFactory pageFactory;
    /**
     * Anchored at the very start of the text, since there is no MULTILINE flag, and non-greedy. "
     * [Chapter 1] text" gives "Chapter 1". The title stays in content and is also shown as body
     * text.
     */
    private static final Pattern TITLE = Pattern.compile("^\\s*\\[(.*?)\\]");

    private PageWidget mBookPageWidget;
    private Bitmap mCurPageBitmap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        // 正文
    private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 标题、电量、时间、页码
    private int mWidth;
    private int mHeight;
    private float marginWidth;
    private float marginHeight;
    private float lineSpace;
    private int m_fontSize;
    private int m_textColor;
    private int m_backColor;

    private String bookTitle = "";
    private String content = "";
    /**
     * An empty paragraph is stored as a line whose start equals its end.
     */
    private List<int[]> lines = new ArrayList<>();    // 每行在content里的[起, 止)
    /**
     * Kept at least 1, so page arithmetic never divides by zero.
     */
    private int linesPerPage = 1;
    private int currentPage;
    private int beforeTurn;                            // 上次翻页前的页，cancelPage回到这里
    /**
     * Both flags become true only when prePage or nextPage refuses to move at an edge. openBook
     * and cancelPage clear them.
     */
    private boolean m_isfirstPage;
    private boolean m_islastPage;

    /**
     * Stored raw and clamped to 0 to 100 only when drawn.
     */
    private int level = 100;
    private String date;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static synchronized PageFactory getInstance() {
        if (pageFactory == null) {
            pageFactory = new PageFactory();
        }
        return pageFactory;
    }

    PageFactory() {
        Context context = AppContext.getContext();
        // 控件量好尺寸之前先按屏幕大小分页
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        // Margins and line spacing come in pixels from ScreenUtils. m_fontSize is used both as
        // text size and as line height.
        marginWidth = ScreenUtils.dpToPx(15);
        marginHeight = ScreenUtils.dpToPx(12);
        lineSpace = ScreenUtils.dpToPx(6);
        m_fontSize = ReadSettings.getInstance().getFontSize();
        mPaint.setTextSize(m_fontSize);
        mInfoPaint.setTextSize(ScreenUtils.dpToPx(12));
        int theme = ReadSettings.getInstance().getTheme();
        m_backColor = ThemeColors.getThemeColor(theme);
        // Night theme picks the night text colour; every other theme uses the day colour.
        m_textColor = ContextCompat.getColor(context, theme == ThemeColors.THEME_NIGHT ? R.color.chapter_content_night : R.color.chapter_content_day);
        date = timeFormat.format(new Date());
    }

    public void setPageWidget(PageWidget pageWidget) {
        mBookPageWidget = pageWidget;
        // Back-reference so the widget can call onSizeChanged and getCurPage.
        pageWidget.factory = this;
        // 单例: 清掉上一本书, 新章节到之前是空白页
        content = "";
        bookTitle = "";
        lines.clear();
        currentPage = beforeTurn = 0;
        // Applies the widget's size only if it is already measured; otherwise onSizeChanged
        // arrives later.
        if (pageWidget.getWidth() > 0 && pageWidget.getHeight() > 0) {
            onSizeChanged(pageWidget.getWidth(), pageWidget.getHeight());
        }
        // Redraws the blank page, because onSizeChanged skips repaging when the size is unchanged
        // and a bitmap exists.
        drawPage();
    }

    public void openBook(BookList bookList) {
        openBook(bookList, false);
    }

    /**
     * 打开章节文件，atEnd时停在最后一页（往回翻进上一章）。文件不在就是空白页
     */
    public void openBook(BookList bookList, boolean atEnd) {
        // readFile returns "" on any read failure, which gives a single empty page.
        content = readFile(bookList.getBookpath());
        Matcher matcher = TITLE.matcher(content);
        bookTitle = matcher.find() ? matcher.group(1) : "";
        splitLines();
        // atEnd lands on the last page: 25 lines at 10 per page make 3 pages, so page index 2.
        currentPage = atEnd ? pageCount() - 1 : 0;
        // cancelPage right after opening keeps this page.
        beforeTurn = currentPage;
        m_isfirstPage = false;
        m_islastPage = false;
        drawPage();
    }

    /**
     * 翻到上一页；已在第一页时不动，isfirstPage()为true
     */
    public void prePage() {
        // beforeTurn is recorded even when the turn is refused, so a later cancelPage stays put.
        beforeTurn = currentPage;
        m_islastPage = false;
        m_isfirstPage = currentPage == 0;
        if (!m_isfirstPage) {
            currentPage--;
            drawPage();
        }
    }

    /**
     * 翻到下一页；已在最后一页时不动，islastPage()为true
     */
    public void nextPage() {
        beforeTurn = currentPage;
        m_isfirstPage = false;
        // At or past the last index counts as the end, so a one-page chapter never advances.
        m_islastPage = currentPage >= pageCount() - 1;
        if (!m_islastPage) {
            currentPage++;
            drawPage();
        }
    }

    /**
     * 拖动翻页没翻成，回到翻页前那一页
     */
    public void cancelPage() {
        // Always redraws, even when the page did not change.
        currentPage = beforeTurn;
        m_isfirstPage = false;
        m_islastPage = false;
        drawPage();
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }

    public void changeBookBg(int theme) {
        // Only the background changes; the text colour is set separately.
        m_backColor = ThemeColors.getThemeColor(theme);
        drawPage();
    }

    public void setM_textColor(int m_textColor) {
        this.m_textColor = m_textColor;
        drawPage();
    }

    /**
     * 换字号（px）后重新分页，停在原来页首所在的那一页
     */
    public void changeFontSize(int fontSize) {
        m_fontSize = fontSize;
        mPaint.setTextSize(fontSize);
        PrefsHelper.getInstance().putInt("-readFontSize", fontSize);    // ReadSettings.getFontSize()的键
        // repage keeps the reader on the page holding the old page's first character.
        repage();
    }

    public void updateBattery(int level) {
        this.level = level;
        drawPage();
    }

    public void updateTime() {
        // The clock changes only when this is called; nothing here refreshes it on a timer.
        date = timeFormat.format(new Date());
        drawPage();
    }

    void onSizeChanged(int width, int height) {
        // Ignores zero sizes and unchanged sizes, except for the first real size when no bitmap
        // exists yet.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight || mCurPageBitmap == null)) {
            mWidth = width;
            mHeight = height;
            repage();
        }
    }

    Bitmap getCurPage() {
        return mCurPageBitmap;
    }

    /**
     * 当前页的原文
     */
    String pageText() {
        // Runs from this page's first offset to the next page's, so the line breaks between lines
        // are included. The last page ends at content.length().
        return content.substring(pageStart(currentPage), pageStart(currentPage + 1));
    }

    private void repage() {
        // The offset is taken before splitLines replaces the old lines.
        int start = pageStart(currentPage);
        splitLines();
        currentPage = 0;
        // Stops at the last page whose start is at or before the old offset. With new starts 0,
        // 320 and 640 and an old offset of 500, it stops on page 1.
        while (currentPage < pageCount() - 1 && pageStart(currentPage + 1) <= start) {
            currentPage++;
        }
        beforeTurn = currentPage;
        drawPage();
    }

    /**
     * 按段落（\r\n、\n、\r）分行，每段再按可用宽度用breakText截开；空段落也占一行
     */
    private void splitLines() {
        lines.clear();
        // Usable width between the side margins.
        float width = mWidth - marginWidth * 2;
        int length = content.length();
        int pos = 0;
        while (pos < length) {
            int end = pos;
            // Finds the end of the paragraph, stopping at \n or \r.
            while (end < length && content.charAt(end) != '\n' && content.charAt(end) != '\r') {
                end++;
            }
            int start = pos;
            do {
                // breakText counts how many characters fit. The minimum of 1 keeps the loop moving
                // when one character is wider than the line. An empty paragraph gives 0, adds one
                // empty line, and the loop ends because start is not below end.
                int count = start < end ? Math.max(1, mPaint.breakText(content, start, end, true, width, null)) : 0;
                lines.add(new int[]{start, start + count});
                start += count;
            } while (start < end);
            pos = end;
            // \r\n, a lone \r or a lone \n each end one paragraph. \n\r counts as two breaks,
            // which adds an empty line. A trailing break adds no extra line.
            if (pos < length && content.charAt(pos) == '\r') {
                pos++;
            }
            if (pos < length && content.charAt(pos) == '\n') {
                pos++;
            }
        }
        // Leaves room for the margins plus four info-text heights for the title area above and the
        // info row below.
        float height = mHeight - marginHeight * 2 - mInfoPaint.getTextSize() * 4;
        // n lines need n font heights plus n - 1 gaps. Height 1000, font 40 and spacing 16 give
        // 1016 / 56 = 18 lines.
        linesPerPage = Math.max(1, (int) ((height + lineSpace) / (m_fontSize + lineSpace)));
    }

    private int pageCount() {
        // Ceiling division, and at least 1 page: 37 lines at 18 per page give 3 pages, and 0 lines
        // give 1.
        return Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
    }

    private int pageStart(int page) {
        int line = page * linesPerPage;
        // A page past the last line starts at content.length(). That closes pageText's range and
        // bounds the repage search.
        return line < lines.size() ? lines.get(line)[0] : content.length();
    }

    private void drawPage() {
        // No drawing happens until a positive size is known.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        // The bitmap is reused unless the size changed.
        if (mCurPageBitmap == null || mCurPageBitmap.getWidth() != mWidth || mCurPageBitmap.getHeight() != mHeight) {
            mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mCurPageBitmap);
        // SRC replaces every pixel, alpha included, so nothing from the previous page remains.
        canvas.drawColor(m_backColor, PorterDuff.Mode.SRC);
        mPaint.setColor(m_textColor);
        mInfoPaint.setColor(m_textColor);
        float infoSize = mInfoPaint.getTextSize();
        // The title baseline sits one info-text height below the top margin.
        canvas.drawText(bookTitle, marginWidth, marginHeight + infoSize, mInfoPaint);

        // The body starts two info heights down. Each line adds the font size to reach its
        // baseline, then adds the spacing.
        float y = marginHeight + infoSize * 2;
        int first = currentPage * linesPerPage;
        for (int i = first; i < Math.min(first + linesPerPage, lines.size()); i++) {
            y += m_fontSize;
            // Draws the content range directly, without building a substring.
            canvas.drawText(content, lines.get(i)[0], lines.get(i)[1], marginWidth, y, mPaint);
            y += lineSpace;
        }

        // 电池、时间、页码
        float bottom = mHeight - marginHeight;
        // The battery outline is twice the info text size wide, with an inset of one sixth of it.
        float batteryWidth = infoSize * 2;
        float inset = infoSize / 6;
        mInfoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(marginWidth, bottom - infoSize, marginWidth + batteryWidth, bottom, mInfoPaint);
        mInfoPaint.setStyle(Paint.Style.FILL);
        // Small terminal on the right edge, spanning the middle third of the outline's height.
        canvas.drawRect(marginWidth + batteryWidth, bottom - infoSize * 2 / 3, marginWidth + batteryWidth + inset, bottom - infoSize / 3, mInfoPaint);
        // The fill is proportional to level: info size 36 and level 50 give width 72, inset 6,
        // inner width 60, so 30 pixels filled.
        canvas.drawRect(marginWidth + inset, bottom - infoSize + inset,
                marginWidth + inset + (batteryWidth - inset * 2) * Math.max(0, Math.min(level, 100)) / 100f, bottom - inset, mInfoPaint);
        canvas.drawText(date, marginWidth + batteryWidth + infoSize, bottom, mInfoPaint);
        // Page numbers are shown 1-based, as in "3/12".
        String page = (currentPage + 1) + "/" + pageCount();
        // Measured so the label ends exactly at the right margin.
        canvas.drawText(page, mWidth - marginWidth - mInfoPaint.measureText(page), bottom, mInfoPaint);

        if (mBookPageWidget != null) {
            // PageWidget redraws from getCurPage after this.
            mBookPageWidget.invalidate();
        }
    }

    /**
     * Reads the whole file as UTF-8 and returns "" when it is missing or unreadable.
     */
    private static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
