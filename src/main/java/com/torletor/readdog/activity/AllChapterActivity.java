/*
 * Shows a book's chapter list twelve entries at a time, with pull-to-refresh, load-more, previous
 * and next buttons that wrap around, and a wheel picker for jumping to a page. Every path goes
 * through loadChapters, which requests the page held in the shared currentPage field. Its callback
 * picks a branch by whether the adapter exists yet and whether currentPage is zero, and the jump
 * flag decides whether the new page is appended or replaces the list. The first successful
 * response sets pageCount and the picker entries, which the buttons and picker then use, and
 * failures roll currentPage back.
 */
package com.torletor.readdog.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.aigestudio.wheelpicker.WheelPicker;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.ChapterListAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.SignUtils;
import com.torletor.readdog.widget.RefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllChapterActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private TextView pageText;
    /**
     * Zero-based number of the page last requested; it is changed before each request and rolled
     * back by the failure callbacks.
     */
    private int currentPage;
    /**
     * Total number of pages, computed once from the first response; it stays 0 until then, and the
     * previous and next buttons compare against it.
     */
    private int pageCount;
    /**
     * Wheel picker labels, one per page, filled only when the adapter is first created.
     */
    private List<String> chapterPages = new ArrayList<>();
    private boolean hasMore = true;
    private WheelPicker wheelPicker;
    private ChapterListAdapter adapter;

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull to refresh always restarts at page 0; with the adapter already set, this takes
        // the page-0 success branch, which replaces the list.
        currentPage = 0;
        loadChapters(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Nothing is requested after a failed load until a load succeeds again. Incremented before
        // the request, and the failure and error callbacks subtract one again.
        if (!hasMore) return false;
        currentPage++;
        loadChapters(false);
        return hasMore;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_all_chapter);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        initRefreshLayout();
        // When DensityUtils reports a screen width below 720, the page buttons get a fixed 70dp
        // width and the page label 40dp, with smaller margins.
        if (DensityUtils.getScreenWidth(this) < 720) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(70), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(14), DensityUtils.dp2px(5), 0, DensityUtils.dp2px(5));
            findViewById(R.id.pageSelectUp).setLayoutParams(params);
            findViewById(R.id.pageSelectDown).setLayoutParams(params);

            params = new LinearLayout.LayoutParams(DensityUtils.dp2px(70), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(14), DensityUtils.dp2px(5), DensityUtils.dp2px(14), DensityUtils.dp2px(5));
            findViewById(R.id.pageJump).setLayoutParams(params);

            params = new LinearLayout.LayoutParams(DensityUtils.dp2px(40), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(14), DensityUtils.dp2px(5), 0, DensityUtils.dp2px(5));
            findViewById(R.id.pageIndex).setLayoutParams(params);
        }
        pageText = findView(R.id.pageIndex, false);
        wheelPicker = (WheelPicker) findViewById(R.id.wheelPicker);
        findView(R.id.yes, true);
        findView(R.id.no, true);
        findView(R.id.wheelPickerLayout, true);
        findView(R.id.pageSelectUp, true);
        findView(R.id.pageSelectDown, true);
        findView(R.id.pageJump, true);
        findView(R.id.backHome, true);
        // The first page loads straight away, with currentPage still 0 and no adapter, which takes
        // the first success branch.
        loadChapters(false);
    }

    private void initRefreshLayout() {
        refreshLayout = findView(R.id.rl_modulename_refresh, false);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    private void loadChapters(final boolean jump) {
        Map params = new HashMap();
        params.put("novelId", getIntent().getIntExtra("bookId", 0) + "");
        // pageIndex is an entry offset, not a page number: page 2 sends "24" along with pageSize
        // "12".
        params.put("pageIndex", (currentPage * 12) + "");
        params.put("pageSize", 12 + "");
        params.put("userId", BaseApplication.user.getUserId() + "");
        // ByKey is signed with SignUtils from the user id joined with SignUtils.SIGN_KEY.
        params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        params.put("orderBy", "0");
        NetworkHelper.getListByKey(AllChapterActivity.this, "https://api.bookservice.example/android/app/GetIndexOrderBy",
                params, "list", new ListCallback<NovelEntity>() {
                    @Override
                    public void onSuccess(List<NovelEntity> novelEntities, String response) {
                        // Any success turns load-more back on after an earlier failure.
                        hasMore = true;
                        if (adapter == null && currentPage == 0) {
                            refreshLayout.endRefreshing();
                            // The first entry's index is taken as the total chapter count and
                            // rounded up to whole pages, e.g. 30 gives 30 / 12 = 2 plus one for
                            // the remainder of 6, so 3 pages, picker labels "第1页" to "第3页" and a
                            // page label of "1/3".
                            pageCount = novelEntities.get(0).getIndex() / 12;
                            if (novelEntities.get(0).getIndex() % 12 > 0) {
                                pageCount++;
                            }
                            for (int i = 0; i < pageCount; i++) {
                                chapterPages.add("第" + (i + 1) + "页");
                            }
                            wheelPicker.setData(chapterPages);
                            pageText.setText((currentPage + 1) + "/" + pageCount);
                            adapter = new ChapterListAdapter(AllChapterActivity.this, novelEntities);
                            ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
                        } else if (currentPage > 0) {
                            pageText.setText((currentPage + 1) + "/" + pageCount);
                            // For later pages the first returned entry is dropped before the rest
                            // is appended to what is already shown.
                            novelEntities.remove(0);
                            refreshLayout.endLoadingMore();
                            adapter.addData(novelEntities);
                            // When jumping, the page just appended then replaces the whole list
                            // and the view scrolls to the top, so only that page is visible.
                            if (jump) {
                                adapter.setData(novelEntities);
                                ((ListView) findViewById(R.id.listView)).setSelection(0);
                            }
                        } else if (currentPage == 0) {
                            if (jump) {
                                adapter.setData(novelEntities);
                                ((ListView) findViewById(R.id.listView)).setSelection(0);
                            }
                            pageText.setText((currentPage + 1) + "/" + pageCount);
                            refreshLayout.endRefreshing();
                            refreshLayout.endLoadingMore();
                            adapter.setData(novelEntities);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        hasMore = false;
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                        // Undoes the increment made before the request, so the next attempt asks
                        // for the same page again.
                        currentPage -= 1;
                    }

                    @Override
                    public void onError() {
                        hasMore = false;
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                        currentPage -= 1;
                    }
                }, NovelEntity.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.pageSelectDown:
                // Next on the last page wraps to the first page and the button then reads "首页"; on
                // any other page it steps forward one.
                if (currentPage == pageCount - 1) {
                    ((TextView) findViewById(R.id.pageSelectDown)).setText("首页");
                    ((TextView) findViewById(R.id.pageSelectUp)).setText("上一页");
                    currentPage = 0;
                    loadChapters(true);
                } else {
                    ((TextView) findViewById(R.id.pageSelectDown)).setText("下一页");
                    ((TextView) findViewById(R.id.pageSelectUp)).setText("上一页");
                    currentPage += 1;
                    loadChapters(true);
                }
                break;
            case R.id.pageSelectUp:
                // Previous on page 0 wraps to the last page.
                if (currentPage == 0) {
                    ((TextView) findViewById(R.id.pageSelectUp)).setText("尾页");
                    ((TextView) findViewById(R.id.pageSelectDown)).setText("下一页");
                    // pages are numbered 0 .. pageCount - 1
                    currentPage = pageCount - 1;
                    loadChapters(true);
                } else {
                    ((TextView) findViewById(R.id.pageSelectUp)).setText("上一页");
                    ((TextView) findViewById(R.id.pageSelectDown)).setText("下一页");
                    currentPage -= 1;
                    loadChapters(true);
                }
                break;
            case R.id.pageJump:
                // Toggles the picker panel between shown and gone.
                findViewById(R.id.wheelPickerLayout).setVisibility(findViewById(R.id.wheelPickerLayout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.yes:
                // The picker position is zero-based like currentPage, so position 2 loads the
                // third page.
                currentPage = wheelPicker.getCurrentItemPosition();
                findViewById(R.id.wheelPickerLayout).setVisibility(View.GONE);
                loadChapters(true);
                break;
            case R.id.no:
                findViewById(R.id.wheelPickerLayout).setVisibility(View.GONE);
                break;
        }
    }
}
