/*
 * Builds a store home screen from one network response: a list of category entries is reordered,
 * filtered and split into groups, each group gets a header row, and the rows go into a
 * RecyclerView under a sticky bar of category tabs. The tabs and the list follow each other both
 * ways. Tapping a tab, in the bar or inside the list, scrolls to that group, and scrolling a group
 * header to the top highlights its tab. Pull-to-refresh re-runs the same request, which rebuilds
 * the tabs and makes a new adapter from scratch.
 */
package com.torletor.readdog.category;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.BookStoreAdapter;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.base.BaseFragment;
import com.torletor.readdog.entity.BannerMenuEntity;
import com.torletor.readdog.entity.HomeEntity;
import com.torletor.readdog.entity.RCountrEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.stickitemdecoration.DividerDecoration;
import com.torletor.readdog.stickitemdecoration.SectionItem;
import com.torletor.readdog.stickitemdecoration.StickyDecoration;
import com.torletor.readdog.stickitemdecoration.StickyHeadContainer;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.widget.RefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Shared by the scroll listener, onClick and the in-list tab path to jump to a row by
     * position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first successful load, and replaced on every later one.
     */
    private BookStoreAdapter adapter;
    private BGARefreshLayout refreshLayout;
    @Override
    protected void initContent() {

        // Must run before loadHomeData, because both its success and error paths call
        // refreshLayout.endRefreshing.
        initRefresh();

        //创建布局管理器
        layoutManager = new LinearLayoutManager(getActivity());
        ((RecyclerView)findChild(R.id.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findChild(R.id.recyclerView)).addItemDecoration(new StickyDecoration((StickyHeadContainer) findChild(R.id.shc),2, DeviceUtils.getStatusBarHeight(getActivity())));
        ((RecyclerView) findChild(R.id.recyclerView)).addItemDecoration(new DividerDecoration(findChild(R.id.recyclerView).getContext()));
        loadHomeData();
    }

    /**
     * First resets every child of v's parent to grey text with its underline hidden, then gives v
     * alone blue text and a visible underline. Each sibling must contain both a tabName TextView
     * and a tabBottom view.
     */
    private void selectTab(View v) {
        for (int i = 0; i < ((ViewGroup)v.getParent()).getChildCount(); i++) {
            View tab = ((ViewGroup)v.getParent()).getChildAt(i);
            ((TextView)tab.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
            tab.findViewById(R.id.tabBottom).setVisibility(View.GONE);
        }
        v.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
        ((TextView)v.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
    }

    @Override
    protected void initListeners() {

        // Pushes the sticky tab bar below the status bar and insets it 40 dp on each side.
        findChild(R.id.sort_line).setPadding(DensityUtils.dp2px(40),DeviceUtils.getStatusBarHeight(getActivity()),DensityUtils.dp2px(40),0);

        ((RecyclerView)findChild(R.id.recyclerView)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A tag here is a target row stored by the in-list tab listener. It is used on the
                // first scroll-state change after it is set and then cleared, so the jump happens
                // only once.
                if (recyclerView.getTag() != null){
                    layoutManager.scrollToPositionWithOffset((Integer) recyclerView.getTag(), -DensityUtils.dp2px(60));//第二个参数是列表的偏移量
                    recyclerView.setTag(null);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Acts only when the first visible row's top is within 10 px of the list top, and
                // only for group header rows (view type 5). The header's tab index then picks the
                // sticky tab to highlight.
                if (layoutManager.findViewByPosition(firstVisibleItem) != null && layoutManager.findViewByPosition(firstVisibleItem).getTop() < 10) {
                    if(adapter.getItemViewType(firstVisibleItem) == 5) {
                        View v = ((LinearLayout) findChild(R.id.shc).findViewById(R.id.sort_line)).getChildAt(adapter.getData().get(firstVisibleItem).getTabIndex());
                        selectTab(v);
                        // Copies that tab index into the row at position 1 and redraws, so the tab
                        // row inside the list shows the same selection as the sticky bar.
                        adapter.getData().get(1).setTabIndex(adapter.getData().get(firstVisibleItem).getTabIndex());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Tab views get this listener when they are built, and each tag is an Integer row. The -60
        // dp offset puts that row's top 60 dp above the list's top edge.
        selectTab(v);
        layoutManager.scrollToPositionWithOffset((Integer) v.getTag(), -DensityUtils.dp2px(60));//第二个参数是列表的偏移量
    }

    private void loadHomeData(){
        NetworkHelper.getObject(getActivity(), "https://api.bookstore.example/android/app/HomePage", new HashMap(), new ObjectCallback<HomeEntity>() {
            @Override
            public void onSuccess(HomeEntity data, JSONObject response) {
                // A fragment left before the answer came has no activity to build its tabs with.
                if (getActivity() == null) {
                    return;
                }
                // Bubble sort by classid ascending, done in place on the response list. Entries
                // with equal classids keep their order, because only strictly greater pairs swap.
                for(int i = 0; i < data.getrCountrList().size() - 1; i++){
                    for(int j = 0; j < data.getrCountrList().size() - 1 - i; j++){
                        if (data.getrCountrList().get(j).getClassid() > data.getrCountrList().get(j + 1).getClassid()){
                            RCountrEntity temp = data.getrCountrList().get(j);
                            data.getrCountrList().set(j,data.getrCountrList().get(j + 1));
                            data.getrCountrList().set(j + 1,temp);
                        }
                    }
                }
                // Rebuilds the list in the order of the recorc list: for each of its ids, every
                // rCountr entry with that classid is appended. For example, recorc ids [9, 7] and
                // classids [7, 7, 9] give [9, 7, 7]. Entries whose classid matches no recorc id
                // are left out.
                List<RCountrEntity> sortList = new ArrayList<>();
                for (int i = 0; i < data.getRecorcList().size(); i++) {
                    for (int j = 0; j < data.getrCountrList().size(); j++) {
                        if (data.getrCountrList().get(j).getClassid() == data.getRecorcList().get(i).getId()) {
                            sortList.add(data.getrCountrList().get(j));
                        }
                    }
                }
                data.setrCountrList(sortList);
                for (int i = 0; i < data.getrCountrList().size(); i++) {
                    // Removes entries whose classid is 44, 43 or 62. The i-- keeps the element
                    // that slides into slot i from being skipped.
                    if (data.getrCountrList().get(i).getClassid() == 44 || data.getrCountrList().get(i).getClassid() == 43 || data.getrCountrList().get(i).getClassid() == 62) {
                        data.getrCountrList().remove(data.getrCountrList().get(i));
                        i--;
                    }
                }
                for (int i = 0; i < data.getrCountrList().size(); i++) {
                    for (int j = 0; j < data.getRecorcList().size(); j++) {
                        if (data.getrCountrList().get(i).getClassid() == data.getRecorcList().get(j).getId()){
                            // Each entry takes its category's rtype, except that tp == 1 forces
                            // rtype 0. The span size still follows the category's rtype, not the
                            // overridden value: rtype 1 gives the image span and anything else the
                            // text span.
                            data.getrCountrList().get(i).setRtype(data.getRecorcList().get(j).getRtype());
                            if(data.getrCountrList().get(i).getTp() == 1){
                                data.getrCountrList().get(i).setRtype(0);
                            }
                            if(data.getRecorcList().get(j).getRtype() == 1){
                                data.getrCountrList().get(i).setSpanSize(RCountrEntity.IMG_SPAN_SIZE);
                            }else{
                                data.getrCountrList().get(i).setSpanSize(RCountrEntity.TEXT_SPAN_SIZE);
                            }
                        }
                    }
                }
                // Inserts a header entry (rtype 3) before the first entry of each run of equal
                // classids and marks that first entry with showBottom. After add(i, rc), the loop
                // reaches the original entry at i + 1, whose classid now equals flag, so each run
                // gets one header. For example, classids [9, 7, 7] become [H9, 9, H7, 7, 7].
                int flag = 0;
                for (int i = 0; i < data.getrCountrList().size(); i++) {
                    if(flag != data.getrCountrList().get(i).getClassid()) {
                        data.getrCountrList().get(i).setShowBottom(true);
                        flag = data.getrCountrList().get(i).getClassid();
                        RCountrEntity rc = new RCountrEntity();
                        rc.setClassid(data.getrCountrList().get(i).getClassid());//分类Id
                        rc.setRtype(3);//分组标题
                        rc.setSpanSize(RCountrEntity.TEXT_SPAN_SIZE);//占满
                        rc.setTitle(data.getrCountrList().get(i).getName());
                        data.getrCountrList().add(i, rc);
                    }
                }
                // Two fixed rows with no entity lead the list, view types 4 and 2, so group rows
                // start at position 2. Position 1 is the row whose tab index is kept in step while
                // scrolling.
                List<SectionItem> sections = new ArrayList<>();
                sections.add(new SectionItem(null,4,null,0));
                sections.add(new SectionItem(null,2,null,0));
                List<BannerMenuEntity> bannerMenuEntities = new ArrayList<>();
                // Counts headers and becomes each header row's tab index.
                int i = 0;
                for (RCountrEntity entity : data.getrCountrList()){
                    // Each menu's count starts at its header's position and grows by one per item,
                    // so it ends at the position of the group's last row. The next header starts
                    // at that count plus one, which is its own position. For example, a header at
                    // 2 with items at 3 to 5 ends at 5, and the next header starts at 6. A menu's
                    // title is the first two characters of its header title.
                    if(entity.getRtype() != 3) {
                        sections.add(new SectionItem(entity, 1, entity.getTitle(), 0));
                        bannerMenuEntities.get(bannerMenuEntities.size() - 1).setCount(bannerMenuEntities.get(bannerMenuEntities.size() - 1).getCount() + 1);
                    }else {
                        sections.add(new SectionItem(entity, 5, entity.getTitle(), i));
                        bannerMenuEntities.add(new BannerMenuEntity(entity.getTitle().substring(0, 2), bannerMenuEntities.size() == 0 ? 2 : bannerMenuEntities.get(bannerMenuEntities.size() - 1).getCount() + 1));
                        i++;
                    }
                }

                for (int j = 0; j < bannerMenuEntities.size(); j++) {

                    // Clearing the bar on the first pass keeps a refresh from adding a second set
                    // of tabs.
                    if(j == 0) ((LinearLayout) findChild(R.id.shc).findViewById(R.id.sort_line)).removeAllViews();
                    View tab = View.inflate(HomeFragment.this.getActivity(), R.layout.view_tab_bar_layout, null);
                    tab.findViewById(R.id.tabName).setPadding(0,DensityUtils.dp2px(12),0,DensityUtils.dp2px(10));
                    // Width 0 with weight 1 shares the bar equally among all tabs.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.weight = 1;
                    tab.setLayoutParams(param);
                    tab.setOnClickListener(HomeFragment.this);
                    ((TextView)tab.findViewById(R.id.tabName)).setText(bannerMenuEntities.get(j).getTitle());
                    // A tab's tag is the previous menu's final count, which is the last row before
                    // its own header; the first tab jumps to row 0. Tabs after the first start
                    // grey with no underline.
                    if(j != 0){
                        tab.setTag(bannerMenuEntities.get(j - 1).getCount());
                        ((TextView)tab.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                        tab.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                    }else
                        tab.setTag(0);
                    ((LinearLayout) findChild(R.id.shc).findViewById(R.id.sort_line)).addView(tab);

                }
                // Ends the spinner once the tabs are rebuilt; a new adapter is made for every
                // load.
                refreshLayout.endRefreshing();
                adapter = new BookStoreAdapter(sections);
                adapter.setMenus(bannerMenuEntities);
                adapter.setBanners(data.getBannerList());
                // When a tab inside the list is tapped, the sticky bar is synced and the list
                // smooth-scrolls 220 dp. The tapped view's tag is then stored on the RecyclerView
                // so the scroll listener can finish the jump.
                adapter.setOnTabSelectedListener(new BookStoreAdapter.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(View view, int position) {
                        selectTab(((LinearLayout) findChild(R.id.shc).findViewById(R.id.sort_line)).getChildAt(position));
                        ((RecyclerView)findChild(R.id.recyclerView)).smoothScrollBy(0,DensityUtils.dp2px(220));
                        findChild(R.id.recyclerView).setTag(view.getTag());
                    }
                });
                ((RecyclerView)findChild(R.id.recyclerView)).setAdapter(adapter);
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                // A server error answer is handled the same way as a network failure.
                onError();
            }

            @Override
            public void onError() {
                // The spinner ends, so the user can pull to try again.
                refreshLayout.endRefreshing();
                if (getActivity() != null) {
                    showToast("加载失败，请检查网络");
                }
            }
        }, HomeEntity.class);
    }

    private void initRefresh() {
        refreshLayout = findChild(R.id.rl_modulename_refresh);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new RefreshViewHolder(getActivity(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh reloads everything, and the response callbacks end the spinner.
        loadHomeData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Declines load-more, since the whole home list comes in one request.
        return false;
    }
}
