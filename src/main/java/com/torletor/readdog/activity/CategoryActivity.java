/*
 * Shows a paged, filterable book list. A header of tag grids picks the status, attribute and sort,
 * and each pick resets paging and reloads the first page from the server. The four filter values
 * and pageIndex are shared fields: intent extras seed them in initData, a tag tap overwrites one
 * of them, and loadCategoryList always sends all four together. The refresh layout's pull-down and
 * pull-up callbacks drive the same loader. Its response handler decides whether to build a new
 * adapter, replace the adapter's data or append to it. initViews must run before initData, because
 * initData refreshes adapters that initViews attaches.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.adapter.CategoryAdapter;
import com.torletor.readdog.adapter.CategoryTagAdapter;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.entity.CategoryEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.widget.RefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;
    private RecyclerView classRecyclerView,statusRecyclerView,attributeRecyclerView,sortRecyclerView,listRecyclerView;
    private View headerView;
    /**
     * Current filter values, sent with every request. attribute starts at -1, but initData
     * overwrites all four from the intent, and a missing extra becomes 0.
     */
    private int classId,status,attribute=-1,sort;
    /**
     * Zero-based page counter, turned into an item offset in loadCategoryList. Every filter tap
     * and every pull-to-refresh resets it to 0.
     */
    private int pageIndex;
    /**
     * Set false by any failed request and true by any successful one. While it is false, the
     * load-more callback refuses to start.
     */
    private boolean canLoadMore = true;
    /**
     * Kept as a field so initData can focus the attribute tag that matches the intent value after
     * the adapter exists.
     */
    private List<BookCategory> attributeList;
    /**
     * Null until the first page arrives. Setting it back to null on refresh makes the next
     * page-zero response build a fresh adapter.
     */
    private CategoryAdapter categoryAdapter;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        initRefreshLayout();
        listRecyclerView= findView(R.id.recyclerView,false);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The filter grids live in an inflated header that is given to the list adapter once the
        // first page loads, so they scroll with the results.
        headerView= View.inflate(this,R.layout.adapter_category_header_layout,null);
        classRecyclerView= (RecyclerView) headerView.findViewById(R.id.classIdRecyclerView);
        classRecyclerView.setLayoutManager(new GridLayoutManager(this,5));
        // The class grid and its divider are hidden, but bindClassFilter still attaches an
        // adapter, so getAdapter() in initData does not return null.
        classRecyclerView.setVisibility(View.GONE);
        headerView.findViewById(R.id.classDivider).setVisibility(View.GONE);
        statusRecyclerView= (RecyclerView) headerView.findViewById(R.id.statusRecyclerView);
        statusRecyclerView.setLayoutManager(new GridLayoutManager(this,5));
        attributeRecyclerView= (RecyclerView) headerView.findViewById(R.id.attributeRecyclerView);
        attributeRecyclerView.setLayoutManager(new GridLayoutManager(this,5));
        sortRecyclerView= (RecyclerView) headerView.findViewById(R.id.sortRecyclerView);
        sortRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        bindClassFilter(BaseApplication.classCategories);
        bindStatusFilter(BaseApplication.statusCategories);
        initAttributeFilter();
        initSortFilter();
    }

    private void initSortFilter() {
        CategoryTagAdapter sortRecyclerAdapter=new CategoryTagAdapter();
        List<BookCategory> sortList=new ArrayList<>();
        // Three tags. Index 0 is a heading with id -2, index 1 gets id 0 and starts focused, and
        // index 2 gets id 1. A tapped tag's id becomes the sort value.
        for (int i=0;i<3;i++){
            BookCategory bookCategory=new BookCategory();
            bookCategory.setId(i==0?-2:i-1);
            bookCategory.setName(i==0?"排序方式":(i==1?"最近更新":"总点击"));
            bookCategory.setFocus(i==1);
            sortList.add(bookCategory);
        }
        sortRecyclerAdapter.setData(sortList);
        sortRecyclerAdapter.setOnTagClickListener(new CategoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, BookCategory bookCategory) {
                // A tap on any tag stores its id as the sort and puts its name in the title. It
                // then reloads from page 0 with the existing adapter, so the response replaces the
                // list.
                pageIndex = 0;
                CategoryActivity.this.sort = bookCategory.getId();
                ((TextView)CategoryActivity.this.findViewById(R.id.titleView)).setText(bookCategory.getName());
                loadCategoryList(classId, CategoryActivity.this.status, attribute, CategoryActivity.this.sort);
            }
        });
        sortRecyclerView.setAdapter(sortRecyclerAdapter);
    }

    private void initAttributeFilter() {
        CategoryTagAdapter attributeRecyclerAdapter=new CategoryTagAdapter();
        attributeList=new ArrayList<>();
        // Four tags with ids i-2: the heading is -2, then -1, 0 and 1. The -1 tag starts focused,
        // but initData refocuses by the intent value, so with no extra the id 0 tag ends up
        // focused.
        for (int i=0;i<4;i++){
            BookCategory bookCategory=new BookCategory();
            bookCategory.setId(i-2);
            bookCategory.setName(i==0?"作品属性":(i==1?"     全部":(i==2?"免费小说":"付费小说")));
            bookCategory.setFocus(i==1);
            attributeList.add(bookCategory);
        }
        attributeRecyclerAdapter.setData(attributeList);
        attributeRecyclerAdapter.setOnTagClickListener(new CategoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, BookCategory bookCategory) {
                pageIndex = 0;
                CategoryActivity.this.attribute = bookCategory.getId();
                ((TextView)CategoryActivity.this.findViewById(R.id.titleView)).setText(bookCategory.getName());
                loadCategoryList(classId, CategoryActivity.this.status, CategoryActivity.this.attribute, CategoryActivity.this.sort);
            }
        });
        attributeRecyclerView.setAdapter(attributeRecyclerAdapter);
    }

    /**
     * Status tags come from the shared application list, and a tapped tag's id is sent unchanged
     * as the status value.
     */
    private void bindStatusFilter(List<BookCategory> statuses) {
        CategoryTagAdapter statusRecyclerAdapter=new CategoryTagAdapter();
        statusRecyclerAdapter.setData(statuses);
        statusRecyclerAdapter.setOnTagClickListener(new CategoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, BookCategory bookCategory) {
                pageIndex = 0;
                CategoryActivity.this.status = bookCategory.getId();
                ((TextView)CategoryActivity.this.findViewById(R.id.titleView)).setText(bookCategory.getName());
                loadCategoryList(classId, CategoryActivity.this.status, attribute, CategoryActivity.this.sort);
            }
        });
        statusRecyclerView.setAdapter(statusRecyclerAdapter);
    }

    private void bindClassFilter(List<BookCategory> bookCategories) {
        CategoryTagAdapter classIdRecyclerAdapter=new CategoryTagAdapter();
        classIdRecyclerAdapter.setData(bookCategories);
        classIdRecyclerAdapter.setOnTagClickListener(new CategoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, BookCategory bookCategory) {
                CategoryActivity.this.classId = bookCategory.getId();
                pageIndex = 0;
                ((TextView)CategoryActivity.this.findViewById(R.id.titleView)).setText(bookCategory.getName());
                loadCategoryList(CategoryActivity.this.classId, CategoryActivity.this.status, attribute, CategoryActivity.this.sort);
            }
        });
        classRecyclerView.setAdapter(classIdRecyclerAdapter);
    }

    @Override
    public void initData() {
        // Any extra missing from the intent falls back to 0, which overrides the field
        // initialisers, including attribute's -1.
        sort = getIntent().getIntExtra("sort",0);
        classId = getIntent().getIntExtra("classId",0);
        status = getIntent().getIntExtra("status",0);
        attribute = getIntent().getIntExtra("attribute",0);
        String className = getIntent().getStringExtra("className");
        // Class focus is matched by name against the className extra, not by id, so a tag whose
        // name differs from the extra stays unfocused even when its id equals classId.
        if (BaseApplication.classCategories!=null){
            for (BookCategory bookCategory:BaseApplication.classCategories){
                bookCategory.setFocus(bookCategory.getName().equals(className));
            }
        }
        // Each tag list is changed in place and its adapter is refreshed, so the header shows the
        // incoming filters before the first request goes out.
        classRecyclerView.getAdapter().notifyDataSetChanged();
        ((TextView)findViewById(R.id.titleView)).setText(className);
        // Status and attribute tags are matched by id. The status list is a static field on
        // BaseApplication, so these focus flags stay there after this screen closes.
        for (BookCategory bookCategory:BaseApplication.statusCategories){
            bookCategory.setFocus(status==bookCategory.getId());
        }
        statusRecyclerView.getAdapter().notifyDataSetChanged();
        for (BookCategory bookCategory:attributeList){
            bookCategory.setFocus(attribute==bookCategory.getId());
        }
        attributeRecyclerView.getAdapter().notifyDataSetChanged();
        loadCategoryList(classId, status, attribute, sort);
        findView(R.id.backHome,true);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_category);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backHome:
                finish();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down drops the adapter, so the first response builds a new one with the header
        // instead of replacing data in the old one.
        pageIndex = 0;
        categoryAdapter = null;
        loadCategoryList(classId, status, attribute, sort);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout not to enter its load-more state. After a failure
        // this stays blocked until some later request succeeds.
        if (!canLoadMore) return false;
        // The counter is advanced before the request, so the response handler sees the new page.
        // The failure callbacks step it back.
        pageIndex++;
        loadCategoryList(classId, status, attribute, sort);
        return canLoadMore;
    }

    /**
     * The filters arrive as parameters, but pageIndex is read from the field, so callers must set
     * it before calling.
     */
    private void loadCategoryList(int classId, int status, int attribute, int sort) {
        Map<String, String> map = new HashMap<>();
        map.put("classId", "" + classId);
        map.put("status", "" + status);
        map.put("attribute", "" + attribute);
        map.put("sort", "" + sort);
        // the server expects an item offset, not a page number
        map.put("pageIndex", pageIndex * 12 + "");
        // Page size and offset multiplier must stay equal. For example, pageIndex 2 sends offset
        // 24 and asks for 12 more items.
        map.put("pageSize", "12");
        NetworkHelper.postList(this, "https://api.bookapp.example/android/app/CateSelect",
            map,
            new ListCallback<CategoryEntity>() {
            @Override
            public void onSuccess(List<CategoryEntity> result, String response) {
                // Any successful response, even an empty list, turns load-more back on.
                canLoadMore = true;
                // There are three cases. With no adapter on page 0, a new adapter is built with
                // the header. On a page above 0, results are appended. On page 0 with an existing
                // adapter, which happens after a filter tap, the data is replaced.
                if (CategoryActivity.this.categoryAdapter == null && CategoryActivity.this.pageIndex == 0) {
                    refreshLayout.endRefreshing();
                    categoryAdapter = new CategoryAdapter();
                    categoryAdapter.setHeaderView(headerView);
                    categoryAdapter.setData(result);
                    listRecyclerView.setAdapter(categoryAdapter);
                } else {
                    if (CategoryActivity.this.pageIndex > 0) {
                        refreshLayout.endLoadingMore();
                        categoryAdapter.addData(result);
                    } else {
                        if(CategoryActivity.this.pageIndex == 0){
                            refreshLayout.endRefreshing();
                            categoryAdapter.setData(result);
                            // Because the adapter is reused, the list would otherwise keep its old
                            // scroll position over the new results.
                            listRecyclerView.scrollToPosition(0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(JSONObject result) {
                // The failure does not tell whether a refresh or a load-more started the request,
                // so both spinners are stopped. The counter is decremented to undo the increment
                // made before a load-more.
                canLoadMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                pageIndex--;
            }

            @Override
            public void onError() {
                // Transport errors get the same recovery as server failures.
                canLoadMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                pageIndex--;
            }
        }, CategoryEntity.class);
    }

    private void initRefreshLayout() {
        refreshLayout = findView(R.id.rl_modulename_refresh,false);
        // The activity itself receives the refresh and load-more callbacks handled above.
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");

        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }
}
