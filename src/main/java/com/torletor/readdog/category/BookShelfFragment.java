/*
 * Shows the reader's shelf in two modes: a cover mode, where a ViewPager pages through the first
 * few books with a dot indicator, and a grid mode, where a pull-to-refresh RecyclerView lists
 * books three to a row and nine to a page. initContent registers back-press and selection
 * listeners with MainActivity, then requests the cover list through loadTopBooks and the first
 * grid page through loadBooks. Later grid pages come from onBGARefreshLayoutBeginLoadingMore,
 * which advances pageIndex before loadBooks reads it. Both requests identify the reader by user id
 * plus signature, else by visitor id, else by device IMEI. The edit dialog, the back key and the
 * grid adapter's select mode switch between the modes and drive batch deletion, which sends one
 * DeleteBook request per selected book.
 */
package com.torletor.readdog.category;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.rd.pageindicatorview.view.PageIndicatorView;
import com.rd.pageindicatorview.view.animation.AnimationType;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.MainActivity;
import com.torletor.readdog.activity.ReadFootprintActivity;
import com.torletor.readdog.adapter.BookShelfAdapter;
import com.torletor.readdog.adapter.BookShelfMultiAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.base.BaseFragment;
import com.torletor.readdog.entity.BookHistory;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.utils.SignUtils;
import com.torletor.readdog.widget.RefreshViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the refresh layout's delegate for pull-to-refresh and load-more, and as the cover
 * adapter's listener for its "view all" tile.
 */
public class BookShelfFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BookShelfMultiAdapter.OnMoreClickListener {

    private ViewPager viewPager;
    private TextView bookNameView, lastUpdateView;

    /**
     * pageIndex is the zero-based grid page. The request offset is pageIndex * pageSize, so page 2
     * asks for items starting at 18.
     */
    private int pageIndex, pageSize = 9;
    /**
     * Returned to the refresh layout on each load-more. It is cleared when a request fails or when
     * the server answers a later page with recommendations.
     */
    private boolean hasMore = true;
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private BookShelfAdapter bookAdapter;


    private PageIndicatorView pageIndicatorView;
    /**
     * Pages of the cover ViewPager, read by onPageSelected for the title and chapter line. It
     * stays null until the first cover load succeeds.
     */
    private List<BookHistory> bookList;

    /**
     * Built on the first edit tap and reused after that, so later taps only show it again.
     */
    private Dialog editDialog;

    @Override
    protected void initContent() {
        viewPager = findChild(R.id.viewPager);
        bookNameView = findChild(R.id.bookName);
        lastUpdateView = findChild(R.id.bookLastUpdate);
        ((MainActivity) getActivity()).setBackPressListener(new MainActivity.BackPressListener() {
            @Override
            public boolean handleBackPress() {
                // Back press is consumed only while the grid is visible: it returns to cover mode
                // and reports true. Otherwise it returns false and MainActivity handles the key
                // itself.
                boolean isConsumed = false;
                if (refreshLayout.getVisibility() == View.VISIBLE) {
                    showCoverMode();
                    isConsumed = true;
                }
                return isConsumed;
            }
        });
        findView(R.id.backHome, true);
        findView(R.id.bookNorMal, true);
        loadTopBooks();
        initRefreshLayout();
        recyclerView = findChild(R.id.recyclerView);
        // Three columns, so a nine-item page fills three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        ((MainActivity) getActivity()).setShelfSelectionListener(new MainActivity.ShelfSelectionListener() {
            @Override
            public void onSelectAllChanged(boolean isAllChecked) {
                if (bookAdapter != null) {
                    bookAdapter.setAllSelected(isAllChecked);
                }
            }

            @Override
            public void onDeleteAll() {
                // Leaves select mode first. It then sends a delete request for each selected book;
                // each successful request removes its book from the grid. If any book was
                // selected, the cover list is fetched again so the pager drops deleted books.
                if (bookAdapter != null) {
                    bookAdapter.setSelectMode(false);
                }
                int selectedCount = 0;
                for (BookHistory book : bookAdapter.getData()) {
                    if (book.isSelect()) {
                        selectedCount++;
                        deleteBook(book);
                    }
                }
                if (selectedCount > 0) {
                    loadTopBooks();
                }
            }
        });
        loadBooks();
        showGuideDialog();
    }

    /**
     * The guide image appears once, and only for a logged-in user (non-zero user id). The
     * "bookShelfMenu" preference is set right after showing it, which keeps it from appearing
     * again.
     */
    private void showGuideDialog() {
        if (!PrefsUtils.getBoolean(getActivity(), "bookShelfMenu") && BaseApplication.user.getUserId() != 0) {
            final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
            ImageView imageView = new ImageView(getActivity());
            dialog.setContentView(imageView);
            imageView.setImageResource(R.mipmap.zhenglimoshiyindao_03);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Pins the guide to the top of the window with a 40dp horizontal offset. A tap
            // anywhere on the image dismisses it.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = DensityUtils.dp2px(40);
            params.y = DensityUtils.dp2px(0);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.show();
            PrefsUtils.put(getActivity(), "bookShelfMenu", true);
        }
    }

    /**
     * Sends the user id, the novel id and a signature. On success it shows the server's message
     * and removes this book from the grid adapter's data. On failure or error the grid is left
     * unchanged.
     */
    private void deleteBook(final BookHistory book) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.user.getUserId() + "");
        params.put("novelId", book.getId() + "");
        // The signature is computed over the user id concatenated with SIGN_KEY, the same form
        // used by the shelf list requests.
        params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.postForMessage(getActivity(), "https://api.bookapp.example/android/app/DeleteBook", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                showToast(response);
                bookAdapter.getData().remove(book);
                bookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(JSONObject response) {

            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * The grid container whose visibility the back handler and the coverMode item check to tell
     * which mode is showing.
     */
    private void initRefreshLayout() {
        refreshLayout = findChild(R.id.gridCoverMode);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new RefreshViewHolder(getActivity(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        // White backgrounds for both the load-more footer and the pull-down header.
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    /**
     * Fetches the first 12 shelf entries from offset 0 for the cover pager, independent of
     * pageIndex and the grid's paging.
     */
    private void loadTopBooks() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Identity falls back in order: a signed user id, then the visitor id, then the device
        // IMEI when neither id is set.
        if (BaseApplication.user.getUserId() != 0) {
            params.put("userid", BaseApplication.user.getUserId() + "");
            params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            params.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            params.put("Imei", DeviceUtils.getImei(getActivity()));
        }
        params.put("pageIndex", "0");
        params.put("pageSize", "12");
        NetworkHelper.getListByKey(getActivity(), "https://api.bookapp.example/android/app/MyNovel", params, "neList", new ListCallback<BookHistory>() {
            @Override
            public void onSuccess(List<BookHistory> list, String message) {
                try {
                    // When the server fills an empty shelf with recommendations, its message
                    // contains the recommended-novels phrase, and every returned entry is flagged
                    // as recommended.
                    if (new JSONObject(message).getString("message").contains("返回推荐小说")) {
                        for (BookHistory book : list) {
                            book.setRecommend(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoading();
                pageIndicatorView = findChild(R.id.pageIndicatorView);
                pageIndicatorView.setInteractiveAnimation(true);
                pageIndicatorView.setAnimationType(AnimationType.WORM);
                pageIndicatorView.setSelectedColor(Color.parseColor("#777777"));
                pageIndicatorView.setUnselectedColor(Color.parseColor("#999999"));
                pageIndicatorView.setRadius(2);
                // Worked example: with 12 books the indicator gets 5 dots and the pager gets books
                // 0 to 3 plus a "view all" tile, 5 pages in total. With exactly 5 books it gets 5
                // dots and all 5 books, with no tile. With 6 books it gets 5 dots, and 4 books
                // plus the tile.
                pageIndicatorView.setCount(list.size() > 5 ? 5 : list.size());
                bookList = list.subList(0, list.size() > 5 ? 4 : list.size());
                if (list.size() > 5) {
                    // The tile has item type 1 and carries the cover URL of every fetched book,
                    // not just the hidden ones. onPageSelected recognises it by this title.
                    BookHistory more = new BookHistory();
                    more.setTitle("查看全部");
                    more.setItemType(1);
                    List<String> imgUrls = new ArrayList<>();
                    for (BookHistory item : list) {
                        imgUrls.add(item.getImgurl());
                    }
                    more.setImgUrls(imgUrls);
                    bookList.add(more);
                }
                // The first page's title and chapter line are filled here because onPageSelected
                // fires only when the page changes.
                bookNameView.setText(bookList.get(0).getTitle());
                lastUpdateView.setText("更新至" + bookList.get(0).getLchapter() + "章");
                BookShelfMultiAdapter multiAdapter = new BookShelfMultiAdapter(getActivity(), bookList);
                // Tapping the tile calls onMoreClick, which switches to grid mode.
                multiAdapter.setOnMoreClickListener(BookShelfFragment.this);
                viewPager.setAdapter(multiAdapter);
                pageIndicatorView.addViewPager(viewPager);
            }

            @Override
            public void onFailure(JSONObject response) {
                // On failure, a single blank BookHistory gives the pager one placeholder page.
                // bookList and the indicator keep whatever they held before.
                List<BookHistory> bookHistoryList = new ArrayList<>();
                bookHistoryList.add(new BookHistory());
                viewPager.setAdapter(new BookShelfMultiAdapter(getActivity(), bookHistoryList));
                hideLoading();
            }

            @Override
            public void onError() {
                List<BookHistory> bookHistoryList = new ArrayList<>();
                bookHistoryList.add(new BookHistory());
                viewPager.setAdapter(new BookShelfMultiAdapter(getActivity(), bookHistoryList));
                hideLoading();
            }
        }, BookHistory.class);
    }

    /**
     * Fetches one grid page. The callback tells three cases apart: first load (no adapter yet),
     * refresh (pageIndex 0) and load-more (any other page).
     */
    private void loadBooks() {
        if (bookAdapter == null) {
            // The full-screen spinner is shown only on the first load. Refresh and load-more rely
            // on the refresh layout's own indicator.
            showLoading();
        }
        Map<String, String> params = new HashMap<>();
        if (BaseApplication.user.getUserId() != 0) {
            params.put("userid", BaseApplication.user.getUserId() + "");
            params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            params.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            params.put("Imei", DeviceUtils.getImei(getActivity()));
        }
        // The offset is in items, not pages: pageIndex 1 with pageSize 9 sends "9".
        params.put("pageIndex", pageIndex * pageSize + "");
        params.put("pageSize", pageSize + "");
        NetworkHelper.getListByKey(getActivity(), "https://api.bookapp.example/android/app/MyNovel", params, "neList", new ListCallback<BookHistory>() {
            @Override
            public void onSuccess(List<BookHistory> list, String message) {
                hideLoading();
                // First load creates the adapter and hooks its select-mode listener. That listener
                // swaps the cancel and edit buttons, toggles MainActivity's shelf tools, and
                // switches the title between edit mode and shelf.
                if (bookAdapter == null) {
                    hasMore = true;
                    refreshLayout.endRefreshing();
                    bookAdapter = new BookShelfAdapter();
                    bookAdapter.setSelectModeListener(new BookShelfAdapter.SelectModeListener() {
                        @Override
                        public void onSelectModeChanged(boolean isSelectMode) {
                            findChild(R.id.cancelButton).setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
                            findChild(R.id.editButton).setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).showShelfTools(isSelectMode);
                            }
                            ((TextView) findChild(R.id.titleView)).setText(isSelectMode ? "编辑模式" : "书架");
                        }
                    });
                    bookAdapter.setNewData(list);
                    recyclerView.setAdapter(bookAdapter);
                } else if (pageIndex == 0) {
                    hasMore = true;
                    refreshLayout.endRefreshing();
                    bookAdapter.setNewData(list);
                } else {
                    refreshLayout.endLoadingMore();
                    try {
                        // On a later page, a recommendations answer means the shelf is exhausted.
                        // The page is dropped, hasMore becomes false, and the early return also
                        // skips the title update below.
                        if (new JSONObject(message).getString("message").contains("返回推荐小说")) {
                            hasMore = false;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bookAdapter.addData(list);
                }
                try {
                    // After a first load or refresh, the title changes to the recommended-novels
                    // label when the server returned recommendations instead of shelf books.
                    if (new JSONObject(message).getString("message").contains("返回推荐小说")) {
                        ((TextView) findChild(R.id.titleView)).setText("推荐小说");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                hideLoading();
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                // Rolls back the page advanced in onBGARefreshLayoutBeginLoadingMore, so the next
                // load-more requests the same offset again. A first load or a refresh at 0 advanced
                // none.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }

            @Override
            public void onError() {
                // Same handling as onFailure, including rolling back the page advanced by
                // load-more.
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                hideLoading();
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        }, BookHistory.class);
    }

    /**
     * Pushes the title and the edit button below the status bar, by its height plus 10dp and plus
     * 2dp respectively.
     */
    @Override
    protected void initListeners() {
        ((RelativeLayout.LayoutParams) findChild(R.id.titleView).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(10), 0, 0);
        ((RelativeLayout.LayoutParams) findChild(R.id.editButton).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(2), 0, 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The "view all" tile is recognised by its title and gets a right arrow. Real
                // books get no drawable. The chapter line is blank when an entry's latest chapter
                // is 0.
                if (bookList.get(position).getTitle().equals("查看全部")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.right_allow);
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its intrinsic minimum first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    bookNameView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    bookNameView.setCompoundDrawables(null, null, null, null);
                }
                bookNameView.setText(bookList.get(position).getTitle());
                if (bookList.get(position).getLchapter() != 0) {
                    lastUpdateView.setText("更新至" + bookList.get(position).getLchapter() + "章");
                } else {
                    lastUpdateView.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findView(R.id.editButton, true);
        findView(R.id.cancelButton, true);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, and kept in the base class's rootView
        // field.
        rootView = inflater.inflate(R.layout.fragment_new_book_shelf, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Handles both the fragment's own views and the edit dialog's three items, since the
        // dialog registers this fragment as their listener.
        switch (v.getId()) {
            case R.id.backHome:
                showCoverMode();
                break;
            case R.id.cancelButton:
                if (bookAdapter != null) {
                    bookAdapter.setSelectMode(false);
                }
                ((TextView) findChild(R.id.titleView)).setText("书架");
                break;
            case R.id.bookNorMal:
                EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
                break;
            case R.id.editButton:
                if (editDialog == null) {
                    editDialog = new Dialog(getActivity(), R.style.transceiver_dialog);
                    editDialog.setContentView(R.layout.dialog_book_shelf_edit_layout);
                    editDialog.findViewById(R.id.coverMode).setOnClickListener(BookShelfFragment.this);
                    editDialog.findViewById(R.id.bookManage).setOnClickListener(BookShelfFragment.this);
                    editDialog.findViewById(R.id.readHistory).setOnClickListener(BookShelfFragment.this);
                    // The dialog sits at the top of the window, offset 90dp horizontally and
                    // placed the status bar's height plus 20dp down.
                    WindowManager.LayoutParams params = editDialog.getWindow().getAttributes();
                    params.gravity = Gravity.TOP;
                    params.x = DensityUtils.dp2px(90);
                    params.y = DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(20);
                    editDialog.onWindowAttributesChanged(params);
                }
                editDialog.show();
                break;
            case R.id.coverMode: {
                // Toggles the mode: a hidden grid is shown through onMoreClick, otherwise the
                // fragment returns to cover mode.
                if (findChild(R.id.gridCoverMode).getVisibility() == View.GONE) {
                    onMoreClick();
                } else {
                    showCoverMode();
                }
                editDialog.dismiss();
            }
            break;
            // Sets the edit-mode title, switches to the grid if it is hidden, then puts the
            // adapter into select mode.
            case R.id.bookManage: {
                ((TextView) findChild(R.id.titleView)).setText("编辑模式");
                if (findChild(R.id.gridCoverMode).getVisibility() == View.GONE) {
                    onMoreClick();
                }
                if (bookAdapter != null) {
                    bookAdapter.setSelectMode(true);
                }
                editDialog.dismiss();
            }
            break;
            // The dialog is dismissed before the reading history screen is launched.
            case R.id.readHistory:
                editDialog.dismiss();
                startActivity(new Intent(getActivity(), ReadFootprintActivity.class));
                break;
        }
    }

    /**
     * 显示网格模式
     */
    @Override
    public void onMoreClick() {
        // Shows the grid and the back button and hides the big cover. The dialog item is
        // relabelled to offer the cover view. The button leading to the home tab appears only when
        // the grid has no adapter or no books.
        findChild(R.id.gridCoverMode).setVisibility(View.VISIBLE);
        findChild(R.id.bigCoverMode).setVisibility(View.GONE);
        findChild(R.id.backHome).setVisibility(View.VISIBLE);
        if (editDialog != null) {
            ((TextView) editDialog.findViewById(R.id.coverMode)).setText("书面模式");
        }
        if (bookAdapter == null || bookAdapter.getData().size() == 0) {
            findChild(R.id.bookNorMal).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示封面模式
     */
    private void showCoverMode() {
        // Reverses onMoreClick. It also leaves select mode, hides the cancel button and resets the
        // title, so returning to covers never keeps edit state.
        findChild(R.id.gridCoverMode).setVisibility(View.GONE);
        findChild(R.id.bigCoverMode).setVisibility(View.VISIBLE);
        findChild(R.id.bookNorMal).setVisibility(View.GONE);
        findChild(R.id.backHome).setVisibility(View.GONE);
        if (editDialog != null) {
            ((TextView) editDialog.findViewById(R.id.coverMode)).setText("封面模式");
        }
        if (bookAdapter != null) {
            bookAdapter.setSelectMode(false);
        }
        findChild(R.id.cancelButton).setVisibility(View.GONE);
        ((TextView) findChild(R.id.titleView)).setText("书架");
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh drops out of edit state: it hides the cancel button, shows the edit button and
        // hides MainActivity's shelf tools before reloading page 0.
        findChild(R.id.cancelButton).setVisibility(View.GONE);
        findChild(R.id.editButton).setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).showShelfTools(false);
        pageIndex = 0;
        loadBooks();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // pageIndex is incremented before loadBooks so the offset targets the next page. The
        // returned hasMore was set by earlier responses, since this request answers
        // asynchronously.
        pageIndex++;
        loadBooks();
        return hasMore;
    }
}
