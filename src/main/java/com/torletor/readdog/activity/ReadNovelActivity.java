/*
 * Shows a book one chapter at a time in a paged reading view. Each chapter is fetched from a
 * server, written as a text file under a per-book folder, and opened through the shared
 * PageFactory. loadChapter records each chapter's previous and next IDs in chapterNeighbors and,
 * for the chapter in front, prefetches both neighbours; the page widget's touch callbacks use that
 * map to switch files at chapter edges. Paid chapters are either bought automatically or offered
 * in a buy dialog, and a purchase interrupted by login or recharge is kept in pendingBuy and
 * pendingBuyObject for onResume to retry. Menu, theme, font and brightness controls update the
 * settings stores and the factory, while a broadcast receiver supplies battery and clock updates.
 */
package com.torletor.readdog.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.entity.ChapterEntity;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.entity.VipChapterEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.storage.StoragePaths;
import com.torletor.readdog.adapter.BackgroundAdapter;
import com.torletor.readdog.helper.FileUtils;
import com.torletor.readdog.helper.PrefsHelper;
import com.torletor.readdog.helper.ScreenUtils;
import com.torletor.readdog.settings.ReadSettings;
import com.torletor.readdog.settings.ThemeColors;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.Logger;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.utils.SignUtils;
import com.torletor.readdog.widget.HorizontalListView;
import com.torletor.readdog.widget.readview.Config;
import com.torletor.readdog.widget.readview.PageFactory;
import com.torletor.readdog.widget.readview.PageWidget;
import com.torletor.readdog.widget.readview.db.BookList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadNovelActivity extends BaseActivity {

    /**
     * Both are obtained through getInstance in initViews, and the factory is handed this screen's
     * PageWidget there before any page can be turned.
     */
    private Config config;
    private PageFactory pageFactory;

    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private LinearLayout themeLayout;
    private LinearLayout settingLayout;
    private LinearLayout settingItemLayout;
    private SeekBar fontSizeBar;
    private SeekBar brightnessBar;
    private HorizontalListView bgChooseList;
    private ImageView themeIcon;
    private ImageView backButton;
    private TextView themeText;
    private TextView getNovelText;
    private TextView titleView;
    private BackgroundAdapter themeAdapter;
    protected View shadowView = null;
    /**
     * Index of the current reading theme, compared with ThemeColors.THEME_NIGHT; it holds -1 only
     * until initViews reads the saved theme.
     */
    private int themeMode = -1;
    /**
     * Whether the factory has been given the current chapter's file. A page turn sets it to false
     * when the target file is not on disk yet, so a later loadChapter callback knows to open that
     * file once it is written.
     */
    private boolean bookOpened = false;

    private PageWidget pageWidget;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private IntentFilter timeFilter = new IntentFilter();
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private StatusReceiver statusReceiver = new StatusReceiver();

    /**
     * The chapter the reader is on. Chapter-edge page turns and loadFirstChapter overwrite it, and
     * loadChapter's callbacks compare their own chapter ID with it before opening a file.
     */
    private int chapterId;
    /**
     * Kept as a string because it goes straight into request maps and file paths; a missing intent
     * extra leaves it as "0".
     */
    private String bookId;

    private Dialog buyDialog;
    /**
     * When true, paid chapters are bought without showing buyDialog. It is read from prefs, forced
     * to false when no user is logged in, and switched by the dialog's checkbox.
     */
    private boolean autoBuyChapter;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, int[]> chapterNeighbors = new HashMap<>();
    /**
     * Set when a purchase must wait for login or recharge; onResume retries it with the saved
     * server response.
     */
    private boolean pendingBuy;
    private JSONObject pendingBuyObject;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_test_read);
    }

    @Override
    public void initViews() {
        // Swipe-back is turned off and touch interception is disallowed for this page, which
        // leaves drags to the page widget.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);

        config = Config.getInstance();
        pageFactory = PageFactory.getInstance();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering; ACTION_TIME_TICK then arrives once a minute.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(statusReceiver, intentFilter);

        pageWidget = findView(R.id.book_page, false);

        // getIntExtra defaults to 0, so a missing extra becomes the string "0".
        bookId = getIntent().getIntExtra("bookId", 0) + "";

        chapterId = getIntent().getIntExtra("chapterId", 0);

        // A missing bookId only shows a toast and setup carries on. A missing chapterId alone
        // starts loadFirstChapter, which loads a chapter on its own, while loadChapter below still
        // runs with ID 0.
        if ("0".equals(bookId) || chapterId == 0) {
            if ("0".equals(bookId)) {
                // 没有传入bookId！
                showToast("传入参数异常！");
            } else {
                // 没有传入chapterId！
                loadFirstChapter();
            }
        }

        findViewById(R.id.lin_CatalogList).setOnClickListener(this);
        topBar = findView(R.id.re_Top, false);
        titleView = findView(R.id.titleView, false);
        bottomBar = findView(R.id.lin_Bottom, false);
        themeIcon = findView(R.id.iv_Theme, false);
        themeText = findView(R.id.tv_Theme, false);
        themeLayout = findView(R.id.lin_Theme, true);
        settingLayout = findView(R.id.lin_Setting, true);
        settingItemLayout = findView(R.id.lin_SettingItem, false);
        fontSizeBar = findView(R.id.sbFontSize, false);
        brightnessBar = findView(R.id.sbBgSize, false);
        // setSplitTrack exists from API 21; turning it off draws the track unbroken behind the
        // thumb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            fontSizeBar.setSplitTrack(false);
            brightnessBar.setSplitTrack(false);
        }

        bgChooseList = findView(R.id.hlv_BgChoose, false);
        backButton = findView(R.id.backHome, true);
        getNovelText = findView(R.id.tv_GetNov, false);

        themeMode = ReadSettings.getInstance().getTheme();
        // 设置背景
        pageWidget.setBackgroundColor(ThemeColors.getThemeColor(themeMode));
        // The night theme swaps the button's label and icon so they offer a switch back to day.
        if (themeMode == ThemeColors.THEME_NIGHT) {
            themeText.setText(getString(R.string.title_themeday));
            themeIcon.setImageResource(R.mipmap.day);
        }
        titleView.setText(getIntent().getStringExtra("bookName"));
        themeAdapter = new BackgroundAdapter(this, ThemeColors.createThemeBgList(themeMode), themeMode);
        bgChooseList.setAdapter(themeAdapter);

        getNovelText.setVisibility(View.GONE);

        // A foreground load (background false), so it also prefetches both neighbouring chapters.
        loadChapter(false, chapterId);

        autoBuyChapter = PrefsUtils.getBoolean(this, "autoBuyChapter");
        if (BaseApplication.user.getUserId() == 0) {
            // 未登录
            autoBuyChapter = false;
        }

        // The page mode comes from Config, and the widget must be set on the factory before the
        // factory can draw pages.
        pageWidget.setPageMode(config.getPageMode());
        pageFactory.setPageWidget(pageWidget);
        initSettings();
    }

    /**
     * Asks for the book's chapter index with pageIndex 0, pageSize 1 and orderBy 0, then loads a
     * chapter ID from the returned list as a foreground load. Failures and errors are ignored.
     */
    private void loadFirstChapter() {
        Map<String, String> map = new HashMap<>();
        map.put("novelId", getIntent().getIntExtra("bookId", 0) + "");

        map.put("pageIndex", "0");
        map.put("pageSize", "1");

        // Identity chain: a logged-in user sends userid plus a signed key, otherwise a visitor ID,
        // otherwise the device IMEI.
        if (BaseApplication.user.getUserId() != 0) {
            map.put("userid", "" + BaseApplication.user.getUserId());
            map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            map.put("visitorid", "" + BaseApplication.user.getVisitorid());
        } else {
            map.put("Imei", DeviceUtils.getImei(this));
        }

        map.put("orderBy", "0");

        NetworkHelper.getListByKey(this, "https://api.bookservice.example/android/app/GetIndexOrderBy", map, "list", new ListCallback<NovelEntity>() {
            @Override
            public void onSuccess(List<NovelEntity> list, String message) {
                chapterId = list.get(1).getId();
                loadChapter(false, chapterId);
            }

            @Override
            public void onFailure(JSONObject object) {}

            @Override
            public void onError() {}
        }, NovelEntity.class);
    }

    @Override
    public void initData() {
        // Picking a background swatch applies that theme index with night mode off.
        themeAdapter.setListener(new BackgroundAdapter.BgSelectListener() {

            @Override
            public void onBgSelected(int position) {
                applyTheme(false, position);
            }
        });

        // Pushes the title below the status bar: the status bar height plus 10dp of top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.titleView).getLayoutParams();
        params.setMargins(0, DeviceUtils.getStatusBarHeight(this) + DensityUtils.dp2px(10), 0, 0);

        // prePage and nextPage return true for an ordinary turn within the chapter and false at a
        // chapter edge, whether or not a neighbouring chapter was opened.
        pageWidget.setTouchListener(new PageWidget.TouchListener() {

            @Override
            public void center() {
                toggleMenu();
            }

            @Override
            public Boolean prePage() {
                // The factory turns first, and only then is the first-page check made, so a
                // backward turn from the opening page is what crosses into the previous chapter.
                pageFactory.prePage();
                if (pageFactory.isfirstPage()) {
                    // With no entry yet (the chapter is still loading) or a previous ID of 0, the
                    // reader stays on the current chapter.
                    if (chapterNeighbors.get(chapterId) == null || chapterNeighbors.get(chapterId)[0] == 0) {
                        return false;
                    }
                    BookList bookList = new BookList();
                    bookList.setBookpath(StoragePaths.bookDir + bookId + "/" + chapterNeighbors.get(chapterId)[0] + ".txt");
                    pageFactory.openBook(bookList, true);
                    bookOpened = new File(bookList.getBookpath()).exists();    // 还没有文件（没预读到或未购买）就等章节到了再打开
                    // chapterId changes only after the old entry has been used for the path. For
                    // example, on chapter 12 with neighbours {11, 13}, file 11.txt opens,
                    // chapterId becomes 11, and loadChapter(false, 11) records 11's neighbours and
                    // prefetches 10 and 12.
                    chapterId = chapterNeighbors.get(chapterId)[0];
                    loadChapter(false, chapterId);
                    return false;
                }
                return true;
            }

            @Override
            public Boolean nextPage() {
                pageFactory.nextPage();
                if (pageFactory.islastPage()) {
                    if (chapterNeighbors.get(chapterId) == null || chapterNeighbors.get(chapterId)[1] == 0) {
                        return false;
                    }
                    BookList bookList = new BookList();
                    // Mirror of prePage using the next slot; for chapter 12 with {11, 13}, it
                    // opens 13.txt and then loads 13 in the foreground.
                    bookList.setBookpath(StoragePaths.bookDir + bookId + "/" + chapterNeighbors.get(chapterId)[1] + ".txt");
                    pageFactory.openBook(bookList);
                    bookOpened = new File(bookList.getBookpath()).exists();
                    chapterId = chapterNeighbors.get(chapterId)[1];
                    loadChapter(false, chapterId);
                    return false;
                }
                return true;
            }

            @Override
            public void cancel() {
                // A turn that was started but not completed is handed back to the factory.
                pageFactory.cancelPage();
            }
        });
    }

    /**
     * topBar's visibility stands for the state of the whole menu.
     */
    private void toggleMenu() {
        if (topBar.getVisibility() == View.GONE) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    /**
     * Also closes the settings panel and returns the window to fullscreen.
     */
    private void hideMenu() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        settingItemLayout.setVisibility(View.GONE);
        hideStatusBar();
    }

    /**
     * Back closes an open menu before falling through to the default handling. Menu opens the
     * menu. With volume flipping enabled, both volume keys are consumed here and never reach the
     * default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                hideMenu();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ReadSettings.getInstance().isVolumeFlipEnabled()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (ReadSettings.getInstance().isVolumeFlipEnabled()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMenu() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        showSystemBars();
    }

    /**
     * Clearing FLAG_FULLSCREEN brings the status bar back; hideStatusBar sets the flag again.
     */
    private void showSystemBars() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        if (shadowView != null)
            shadowView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        // Also handles the buy dialog's buttons, because showBuyDialog registers this activity as
        // their listener.
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.lin_CatalogList:
                // AllChapterActivity receives bookId parsed back into an int.
                Intent intent = new Intent(this, AllChapterActivity.class);
                intent.putExtra("bookId", Integer.parseInt(bookId));
                intent.putExtra("bookName", "目录列表");
                startActivity(intent);
                break;
            case R.id.lin_Setting:
                settingItemLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_Theme:    // 日夜间模式切换
                // Flips the stored isNight flag; -1 keeps the saved theme index.
                applyTheme(!PrefsHelper.getInstance().getBoolean("isNight", false), -1);
                break;
            case R.id.buyRead:
                // The tag is the server response that showBuyDialog attached last, so this buys
                // the chapter that dialog described.
                JSONObject object = (JSONObject) v.getTag();
                buyDialog.dismiss();
                requestBuyChapter(false, object, false);
                break;
            case R.id.cancelButton:
                buyDialog.dismiss();
                // With no chapter ever loaded, cancelling the purchase leaves nothing to show.
                if (chapterNeighbors.size() == 0) {
                    // 直接进来的
                    finish();
                }
                break;
        }
    }

    /**
     * One class serves both bars, told apart by ID. Only user drags act, so setProgress calls from
     * code do not write settings again.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == fontSizeBar.getId() && fromUser) {
                setFontSize(progress);
            } else if (seekBar.getId() == brightnessBar.getId() && fromUser) {
                // Applies the brightness to the screen and saves it so initSettings restores it
                // next time.
                ScreenUtils.setBrightness(progress, ReadNovelActivity.this);
                ReadSettings.getInstance().setLightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Font size in dp maps to progress as (dp - 12) / 1.7, the inverse of setFontSize. For
     * example, a saved 20dp gives (20 - 12) / 1.7 = 4.7, truncated to 4; moving the bar to 4 would
     * yield 18.8dp.
     */
    private void initSettings() {
        fontSizeBar.setMax(10);
        int fontSize = ScreenUtils.pxToDpInt(ReadSettings.getInstance().getFontSize());
        int progress = (int) ((fontSize - 12) / 1.7f);
        fontSizeBar.setProgress(progress);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBarListener());

        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBarListener());
        // The listener is attached before setProgress, but fromUser is false then, so nothing is
        // written back.
        brightnessBar.setProgress(ReadSettings.getInstance().getLightness());

        timeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        // Reading starts fullscreen, with the menu hidden.
        hideStatusBar();
        setTranslucentStatus();
    }

    protected void hideStatusBar() {
        // Hide dedicated status panel.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (shadowView != null)
            shadowView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Applied only on API 19 and 20; other versions are left unchanged here.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * A theme of 0 or more selects and saves that background index, while -1 keeps the saved one.
     * isNight is stored and also applied to the whole app through AppCompatDelegate's default
     * night mode.
     */
    private void applyTheme(boolean isNight, int theme) {
        // 由theme判别进入哪种主题，由isNight判别进入日间or夜间
        if (theme >= 0) {
            PrefsHelper.getInstance().putInt("readTheme", theme);
        }
        PrefsHelper.getInstance().putBoolean("isNight", isNight);
        AppCompatDelegate.setDefaultNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        if (theme >= 0) {
            themeMode = theme;
        } else {
            themeMode = ReadSettings.getInstance().getTheme();
        }
        // While isNight is set, the page gets the night background regardless of the selected
        // theme index.
        pageFactory.changeBookBg(isNight ? ThemeColors.THEME_NIGHT : themeMode);

        int newTextColor;
        // The text colour follows themeMode rather than isNight, so it uses the night content
        // colour only when the selected index itself is THEME_NIGHT.
        switch (themeMode) {
            case ThemeColors.THEME_NIGHT:
                newTextColor = R.color.chapter_content_night;
                break;
            default:
                newTextColor = R.color.chapter_content_day;
                break;
        }
        pageFactory.setM_textColor(ContextCompat.getColor(this, newTextColor));
        if (themeAdapter != null)
            themeAdapter.setSelected(themeMode);

        // The label and icon name the mode that the button will switch to.
        themeText.setText(getString(isNight ? R.string.title_themeday : R.string.title_themenight));
        themeIcon.setImageResource(isNight ? R.mipmap.day : R.mipmap.night);
    }

    /**
     * Forwards the battery level (the "level" extra, 0 if absent) and minute ticks to the page
     * factory.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                pageFactory.updateBattery(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                pageFactory.updateTime();
            }
        }
    }

    /**
     * Accepts progress 0 to 10 only and uses 12 + 1.7 × progress dp, so 0 gives 12dp and 10 gives
     * 29dp, converted to pixels for the factory.
     */
    private void setFontSize(int progress) {

        if (progress >= 0 && progress <= 10) {
            fontSizeBar.setProgress(progress);
            pageFactory.changeFontSize(ScreenUtils.dpToPxInt(12 + 1.7f * progress));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is swallowed.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {}

    }

    /**
     * background is false for the chapter in front and true for prefetched neighbours. A
     * background load neither prefetches further nor asks for permission. The chapter data is read
     * from the response's "Red" key.
     */
    private void loadChapter(final boolean background, final int chapterId) {
        Map<String, String> map = new HashMap<>();
        map.put("novelId", bookId);
        map.put("chapterId", chapterId + "");

        if (BaseApplication.user.getUserId() != 0) {
            map.put("userid", BaseApplication.user.getUserId() + "");
            map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            map.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            map.put("Imei", DeviceUtils.getImei(this));
        }

        NetworkHelper.getObjectByKey(this, "https://api.bookservice.example/android/app/CurrentChapter", map, "Red", new ObjectCallback<ChapterEntity>() {

            @Override
            public void onSuccess(final ChapterEntity entity, JSONObject jsonObject) {

                try {
                    // A success message containing "vip" marks a paid chapter: nothing is written,
                    // and the chapter is bought or offered instead. Neighbours are recorded only
                    // once another chapter has loaded.
                    if (jsonObject.getString("message").contains("vip")) {
                        if (chapterNeighbors.size() > 0) chapterNeighbors.put(chapterId, new int[]{entity.getTopid(), entity.getDownid()});    // 翻到未购买的章节也能翻回去
                        if (autoBuyChapter) {
                            requestBuyChapter(background, jsonObject, false);
                        } else {
                            showBuyDialog(chapterId, entity.getTitle(), entity.getChapterprice(), entity.getUcoin(), jsonObject);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Neighbours are recorded before any file work, so page turns can find this
                // chapter's neighbours while the downloads are still running.
                chapterNeighbors.put(chapterId, new int[]{entity.getTopid(), entity.getDownid()});

                // Only a foreground load prefetches, so loading 12 fetches 11 and 13, whose
                // callbacks record their own neighbours but fetch nothing further.
                if (!background) {
                    loadChapter(true, entity.getTopid());
                    loadChapter(true, entity.getDownid());
                }

                Logger.log("上一章ID:" + entity.getTopid() + ",下一章ID:" + entity.getDownid());

                // Puts the title in brackets on its own line before the text; empty content stays
                // empty, without a heading.
                if (!TextUtils.isEmpty(entity.getCount())) {
                    entity.setCount("  \r\n[" + entity.getTitle() + "]\r\n" + entity.getCount());
                }
                // The permission is taken from a flag stored in PrefsUtils under the permission
                // name, not from a live check. Prefetched chapters are written but not opened,
                // because only the chapter matching the current chapterId is opened.
                if (PrefsUtils.getBoolean(ReadNovelActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 有权限
                    FileUtils.writeFile(StoragePaths.bookDir + bookId + "/", chapterId + ".txt", entity.getCount());
                    if (!bookOpened && chapterId == ReadNovelActivity.this.chapterId) {
                        BookList bookList = new BookList();
                        bookList.setBookpath(StoragePaths.bookDir + bookId + "/" + chapterId + ".txt");
                        pageFactory.openBook(bookList);
                        bookOpened = true;
                    }
                    showReadGuide();
                }

                if (background) {
                    return;    // 预读的章节不申请权限: 只保留最后一次申请的回调, 它要打开当前章节
                }
                // On grant it repeats the write-and-open step above. When the stored flag was
                // already true, the file is written a second time, and bookOpened prevents a
                // second open.
                requestPermission(10086, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {

                    @Override
                    public void onGranted(String permission, int requestCode) {
                        if (requestCode == 10086 && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            FileUtils.writeFile(StoragePaths.bookDir + bookId + "/", chapterId + ".txt", entity.getCount());
                            if (!bookOpened && chapterId == ReadNovelActivity.this.chapterId) {
                                BookList bookList = new BookList();
                                bookList.setBookpath(StoragePaths.bookDir + bookId + "/" + chapterId + ".txt");
                                pageFactory.openBook(bookList);
                                bookOpened = true;
                            }
                            showReadGuide();
                        }
                    }

                    @Override
                    public void onDenied(String permission, int requestCode) {
                        showToast("请去应用详情页打开存储权限！");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(JSONObject jsonObject) {

                try {
                    if (jsonObject.getString("message").contains("vip")) {
                        // 未缴费
                        if (autoBuyChapter) {
                            requestBuyChapter(background, jsonObject, false);
                        } else {
                            showBuyDialog(chapterId,
                                    jsonObject.getJSONObject("Red").getString("title"),
                                    jsonObject.getJSONObject("Red").getInt("chapterprice"),
                                    jsonObject.getJSONObject("Red").getInt("ucoin"),
                                    jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {}
        }, ChapterEntity.class);
    }

    /**
     * Posts a purchase for the current user. chapterid comes from Red.topid and typeId from
     * Red.id; if either field is missing, the request goes out without it. ifcheck mirrors
     * autoBuyChapter. On success, the chapter the server returns as currentid is loaded with the
     * same background flag.
     */
    private void requestBuyChapter(final boolean background, final JSONObject jsonObject, final boolean fromFront2Background) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.user.getUserId() + "");
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        map.put("requestType", "0");
        map.put("isBuy", "1");
        map.put("ifcheck", autoBuyChapter ? "1" : "0");
        map.put("bookId", bookId);
        try {
            map.put("chapterid", jsonObject.getJSONObject("Red").getInt("topid") + "");
            map.put("typeId", jsonObject.getJSONObject("Red").getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkHelper.postObjectByKey(this, "https://api.bookservice.example/android/app/ReadList", map, "getnj", new ObjectCallback<VipChapterEntity>() {

            @Override
            public void onSuccess(VipChapterEntity entity, JSONObject response) {
                loadChapter(background, entity.getCurrentid());
            }

            @Override
            public void onFailure(JSONObject response) {
                // A retry from onResume only shows a toast on failure, instead of opening the
                // recharge page again.
                if (fromFront2Background) {
                    showToast("您没有充值，无法阅读当前章节！");
                } else {
                    try {
                        // Code 1 saves the purchase as pending and opens the recharge page, so
                        // onResume can retry it afterwards.
                        if (response.getInt("code") == 1) {
                            // 余额不足
                            showToast("阅币不足，请充值！");
                            pendingBuy = true;
                            pendingBuyObject = jsonObject;
                            startActivity(new Intent(ReadNovelActivity.this, RechargeWapActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError() {

            }
        }, VipChapterEntity.class);
    }

    /**
     * One-time guide image: the "readBookActivity" flag is set on first display, and tapping the
     * image dismisses it.
     */
    private void showReadGuide() {
        if (!PrefsUtils.getBoolean(this, "readBookActivity")) {
            final Dialog dialog = new Dialog(this, R.style.custom_dialog);
            ImageView guideImage = new ImageView(this);
            dialog.setContentView(guideImage);
            guideImage.setImageResource(R.mipmap.yueduyindao_02);
            guideImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            PrefsUtils.putBoolean(this, "readBookActivity", true);
        }
    }

    /**
     * One-time buy guide, shown only to logged-in users and placed at the bottom with a 20dp by
     * 65dp window offset.
     */
    private void showBuyGuide() {
        if (!PrefsUtils.getBoolean(this, "payBook") && BaseApplication.user.getUserId() != 0) {
            final Dialog dialog = new Dialog(this, R.style.custom_dialog);
            ImageView guideImage = new ImageView(this);
            dialog.setContentView(guideImage);
            guideImage.setImageResource(R.mipmap.goumaiyindao_03);
            guideImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.x = DensityUtils.dp2px(20);
            layoutParams.y = DensityUtils.dp2px(65);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            dialog.show();

            PrefsUtils.putBoolean(this, "payBook", true);
        }
    }

    /**
     * A user who is not logged in is sent to log in, with the purchase kept pending. Otherwise one
     * dialog is built and reused, and it closes only through its buttons. On the first build,
     * autoBuyChapter is switched on and saved, so later paid chapters are bought automatically
     * unless the checkbox is cleared.
     */
    private void showBuyDialog(int buyChapterId, String title, int price, int ucoin, JSONObject jsonObject) {
        if (BaseApplication.user.getUserId() == 0) {
            showToast("即将读取付费章节，请登录！");
            pendingBuy = true;
            pendingBuyObject = jsonObject;
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
        } else {
            if (buyDialog == null) {
                buyDialog = new Dialog(this, R.style.transceiver_dialog);
                buyDialog.setContentView(R.layout.view_buy_chapter_layout);
                buyDialog.findViewById(R.id.buyRead).setOnClickListener(this);
                buyDialog.findViewById(R.id.cancelButton).setOnClickListener(this);
                ((CheckBox) buyDialog.findViewById(R.id.autoBuyChapter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        autoBuyChapter = isChecked;
                        PrefsUtils.putBoolean(ReadNovelActivity.this, "autoBuyChapter", isChecked);
                    }
                });
                buyDialog.setCancelable(false);
                autoBuyChapter = true;
                PrefsUtils.putBoolean(this, "autoBuyChapter", true);
            }
            // The tag is refreshed on every show so buyRead buys the chapter just reported. The
            // header differs depending on whether that chapter is the current one or a prefetched
            // one.
            buyDialog.findViewById(R.id.buyRead).setTag(jsonObject);
            ((TextView) buyDialog.findViewById(R.id.readHead)).setText(buyChapterId == chapterId ? "码字不易，请购买后阅读" : "请购买下一章获得流畅体验");
            ((TextView) buyDialog.findViewById(R.id.chapterName)).setText(title);
            ((TextView) buyDialog.findViewById(R.id.price)).setText("价格：" + price + "阅币");
            ((TextView) buyDialog.findViewById(R.id.balance)).setText("余额：" + ucoin + "阅币");
            buyDialog.show();

            showBuyGuide();
        }
    }

    /**
     * After returning from login or recharge, the pending purchase is retried with
     * fromFront2Background true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingBuy && pendingBuyObject != null) {
            requestBuyChapter(false, pendingBuyObject, true);
        }
    }
}
