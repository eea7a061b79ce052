/*
 * Shows three book rankings, each as one page of a ViewPager under a three-tab bar. The lists are
 * fetched one after another into the shared pages list, and the pager adapter is built over that
 * list only after all three have arrived. The tabs and pager stay in step both ways: a tab tap
 * sets the pager's page, and a page change recolors all three tabs. Pulling down on a page only
 * redraws the pager and ends the spinner after two seconds; it makes no request.
 */
package com.torletor.readdog.category;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.HotBookAdapter;
import com.torletor.readdog.adapter.base.BaseBannerAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.base.BaseFragment;
import com.torletor.readdog.entity.BookHot;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.widget.RefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HotSortFragment extends BaseFragment {
    private ViewPager viewPager;
    /**
     * Filled by loadTab, one BookPage per successful request, and read by the pager adapter. Its
     * order is the page order.
     */
    private List<BookPage> pages = new ArrayList<>();

    @Override
    protected void initContent() {
        // Looked up before the first load, since the chain's last step sets its adapter.
        viewPager = findChild(R.id.viewPager);
        loadTab(SortType.clickHot);
    }

    /**
     * Loads the three lists one after another. Each success adds a page and starts the next type,
     * and nullPoint finally builds the pager. So the pages sit in order 0 click, 1 bestseller, 2
     * collection, which the tabs rely on. If a request fails, the chain stops, no pager is set and
     * the user is told; opening the tab again starts over.
     */
    private void loadTab(final SortType sortType) {
        // showLoading runs at each step, but hideLoading runs only once, after the pager is built or
        // when a request fails.
        showLoading();
        // The final step sends no request and only builds the pager over the pages gathered so
        // far.
        if (sortType == SortType.nullPoint){
            viewPager.setAdapter(new BaseBannerAdapter<BookPage>(getActivity(),pages) {
                @Override
                protected View createItemView(View v, int pos, BookPage page) {
                    return createPage(v, pos, page);
                }

                // Each page is a new refresh layout holding a RecyclerView whose HotBookAdapter
                // shows that page's books.
                protected View createPage(View v, int pos, BookPage page){
                    View view = View.inflate(mContext, R.layout.recyclerview_bga_refresh__layout,null);
                    ((RecyclerView)view.findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(HotSortFragment.this.getActivity()));
                    setupRefresh((BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh));
                    HotBookAdapter adapter = new HotBookAdapter();
                    adapter.setData(page.getBooks());
                    ((RecyclerView)view.findViewById(R.id.recyclerView)).setAdapter(adapter);
                    return view;
                }

                private void setupRefresh(BGARefreshLayout refreshLayout) {
                    refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
                        @Override
                        public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
                            // A refresh fetches nothing: it redraws the pager, then ends the
                            // spinner 2000 ms later.
                            notifyDataSetChanged();
                            refreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.endRefreshing();
                                }
                            }, 2000);
                        }

                        @Override
                        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                            // Load-more is declined for these lists.
                            return false;
                        }
                    });

                    refreshLayout.setRefreshViewHolder(new RefreshViewHolder(mContext, true));
                }
            });
            hideLoading();
        }else
        NetworkHelper.getListByKey(getActivity(), "https://api.bookstore.example/android/app/ReadCount?ClassId=" + (sortType == SortType.clickHot ? "0" : sortType == SortType.bestseller ? "1" : "2"), new HashMap(), "neList", new ListCallback<BookHot>() {
            @Override
            public void onSuccess(List<BookHot> data, String response) {
                // Numbers the books from 1 in response order, so the third book gets index 3.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setIndex(i + 1);
                }
                // All three cases append the same way. A page's position comes from the order of
                // the chain, not from this switch.
                switch (sortType){
                    case clickHot:
                        pages.add(new BookPage(data));
                        break;
                    case bestseller:
                        pages.add(new BookPage(data));
                        break;
                    case collection:
                        pages.add(new BookPage(data));
                        break;
                }
                // Moves to the next type: click, then bestseller, then collection, then the step
                // that builds the pager.
                loadTab(sortType == SortType.clickHot ? SortType.bestseller : sortType == SortType.bestseller ? SortType.collection : SortType.nullPoint);
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                onError();
            }

            @Override
            public void onError() {
                // Ends the loading state. The toast is shown only while the fragment is attached.
                hideLoading();
                if (getActivity() != null) {
                    showToast("加载失败，请检查网络");
                }
            }
        }, BookHot.class);
    }

    /**
     * Holds one ranking page's books as the request returned them.
     */
    private class BookPage{
        private List<BookHot> books;

        BookPage(List<BookHot> books) {
            this.books = books;
        }

        List<BookHot> getBooks() {
            return books;
        }
    }

    @Override
    protected void initListeners() {
        // Keeps the tab bar below the status bar with 30 dp side insets.
        findChild(R.id.sort_line).setPadding(DensityUtils.dp2px(30),DeviceUtils.getStatusBarHeight(getActivity()),DensityUtils.dp2px(30),0);
        ((LinearLayout.LayoutParams)findChild(R.id.click_hot).getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)findChild(R.id.bestseller).getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)findChild(R.id.collection).getLayoutParams()).weight = 1;
        findChild(R.id.click_hot).setOnClickListener(this);
        findChild(R.id.bestseller).setOnClickListener(this);
        findChild(R.id.collection).setOnClickListener(this);
        ((TextView)findChild(R.id.click_hot).findViewById(R.id.tabName)).setText("点击榜");
        ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setText("畅销榜");
        ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setText("收藏榜");
        ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
        ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
        // Starting state: the click tab is selected and the other two are grey with hidden
        // underlines, matching page 0.
        findChild(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
        findChild(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A tab is blue with a visible underline only when its index equals the selected
                // page; otherwise it is grey with no underline.
                findChild(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                ((TextView)findChild(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 0 ? "#5bafef" : "#666666"));
                findChild(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 1 ? "#5bafef" : "#666666"));
                findChild(R.id.collection).findViewById(R.id.tabBottom).setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 2 ? "#5bafef" : "#666666"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * nullPoint follows the three list types and marks the step that builds the pager.
     */
    private enum SortType{
        clickHot,bestseller,collection,nullPoint
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hotsort, container, false);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the page, then highlights the tapped tab and greys the other two. A
        // real page change also fires onPageSelected, which sets the same state.
        switch (v.getId()){
            case R.id.click_hot:
                viewPager.setCurrentItem(0);
                findChild(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findChild(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findChild(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findChild(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
            case R.id.bestseller:
                viewPager.setCurrentItem(1);
                findChild(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findChild(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findChild(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findChild(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
            case R.id.collection:
                viewPager.setCurrentItem(2);
                findChild(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findChild(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findChild(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findChild(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findChild(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findChild(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
        }
    }
}
