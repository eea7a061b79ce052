/*
 * Drives the book-store RecyclerView on top of StickyAdapter with four view types: 4 is the banner
 * header with search box, sign-in button and auto-scrolling pager; 5 is a section title; 2 is the
 * category tab bar; 1 is a book row. The tab bar is registered with StickyDecorationHelper both
 * when the adapter attaches and when each holder is created, so it can stick while the list
 * scrolls. Banner and menu data arrive through setters, not through the row list, and must be set
 * before rows of type 4 or 2 are bound, since bindBanner and addTabs read them directly. Tab
 * clicks restyle the bar and forward the tab index to the OnTabSelectedListener.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.pageindicatorview.view.PageIndicatorView;
import com.rd.pageindicatorview.view.animation.AnimationType;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.activity.SignActivity;
import com.torletor.readdog.entity.BannerEntity;
import com.torletor.readdog.entity.BannerMenuEntity;
import com.torletor.readdog.entity.RCountrEntity;
import com.torletor.readdog.stickitemdecoration.StickyAdapter;
import com.torletor.readdog.stickitemdecoration.StickyDecorationHelper;
import com.torletor.readdog.stickitemdecoration.StickyViewHolder;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.widget.autoscrollviewpager.AutoScrollViewPager;

import java.util.List;

/**
 * 书籍列表适配器
 */
public class BookStoreAdapter extends StickyAdapter<RCountrEntity> {

    /**
     * Data for the header and tab rows, kept apart from the RCountrEntity rows that only mark
     * where those sections sit.
     */
    private List<BannerEntity> banners;
    private List<BannerMenuEntity> menus;

    public BookStoreAdapter(List data) {
        super(data);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The value 2 is the same view type that getLayoutId maps to the tab-bar layout. The
        // holder-level call below uses the same value.
        StickyDecorationHelper.attach(recyclerView, this, 2);
    }

    @Override
    public void onViewHolderCreated(StickyViewHolder vh) {
        super.onViewHolderCreated(vh);
        StickyDecorationHelper.attachHolder(vh, this, 2);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Any view type not listed below, such as 3, leaves the layout id at 0.
        int layout = 0;

        switch (viewType) {
            case 1://列表内容
                layout = R.layout.adapter_book_store_layout;//列表
                break;
            case 2:
                layout = R.layout.adapter_book_store_cate_layout;
                break;
            case 4:
                layout = R.layout.adapter_book_store_header_layout;//banner
                break;
            case 5:
                layout = R.layout.adapter_title_header;//标题
                break;
        }

        return layout;
    }

    @Override
    public void bindItem(StickyViewHolder holder, int itemType, int position, RCountrEntity data) {
        // The switch uses the holder's own item type, not the itemType argument.
        switch (holder.getItemType()) {
            case 1:
                ImageLoader.load(data.getImgurl(), (ImageView) holder.findView(R.id.book_cover));
                ((TextView) holder.findView(R.id.book_name)).setText(data.getTitle());
                ((TextView) holder.findView(R.id.author)).setText("作者：" + data.getAuthor());
                ((TextView) holder.findView(R.id.bookStatus)).setText(data.getUpdatestatus());
                ((TextView) holder.findView(R.id.book_details)).setText(data.getSummary());
                ((TextView) holder.findView(R.id.bookClass)).setText(data.getNovelclassname());
                // The flag works in reverse: isShowBottom true hides the divider, and false shows
                // it.
                holder.findView(R.id.bottomDivider).setVisibility(data.isShowBottom() ? View.GONE : View.VISIBLE);
                break;
            case 2:
                addTabs(holder.itemView.getContext(),holder,position);
                break;
            case 4:
                bindBanner(holder,banners);
                break;
            case 5:
                bindCategory(holder,data);
                break;
        }
        // Only book rows get a click handler. It opens the details screen with the row's novel id.
        if(holder.getItemType() == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), BookDetailsActivity.class);
                    intent.putExtra("bookId", data.getNovelid());
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Each holder builds its tab bar once. On a rebind the children already exist, so only the
     * highlight is restored from the tabIndex stored on the row's entity. On the first bind it
     * adds one equal-width tab per menu entry inside 40 dp of side padding. Tab 0 starts
     * highlighted because every later tab is drawn grey with its underline hidden.
     */
    private void addTabs(final Context context, StickyViewHolder holder, int position) {
        if(((LinearLayout)holder.findView(R.id.sort_line)).getChildCount() > 0){
            // tabIndex must lie within the number of tabs. Otherwise getChildAt returns null and
            // selectTab throws a NullPointerException.
            int index = getData().get(position).getTabIndex();
            selectTab(((LinearLayout)holder.findView(R.id.sort_line)).getChildAt(index));
        }else {
            holder.findView(R.id.sort_line).setPadding(DensityUtils.dp2px(40),0,DensityUtils.dp2px(40),0);

            for (int i = 0; i < menus.size(); i++) {
                View view = View.inflate(context, R.layout.view_tab_bar_layout, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                view.setLayoutParams(layoutParams);
                view.findViewById(R.id.tabName).setPadding(0,DensityUtils.dp2px(12),0,DensityUtils.dp2px(10));

                // A final copy of the loop index so the anonymous listener reports the index of
                // its own tab.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Greys every sibling and hides its underline, then highlights the clicked
                        // tab. The restyling is the same as in selectTab, but here the listener is
                        // also notified.
                        for (int i = 0; i < ((ViewGroup)v.getParent()).getChildCount(); i++) {
                            View childAt = ((ViewGroup)v.getParent()).getChildAt(i);
                            ((TextView)childAt.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                            childAt.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                        }
                        v.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                        ((TextView)v.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                        if(tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(v, finalI);
                        }
                    }
                });
                ((TextView)view.findViewById(R.id.tabName)).setText(menus.get(i).getTitle());
                // Each tab after the first stores the previous menu's count as its tag, and the
                // first stores 0. For menu counts 8, 5 and 6 the tags are 0, 8 and 5.
                if(i != 0) {
                    view.setTag(menus.get(i - 1).getCount());
                    ((TextView) view.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                    view.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                }else {
                    view.setTag(0);
                }
                ((LinearLayout)holder.findView(R.id.sort_line)).addView(view);
            }
        }
    }

    /**
     * Restyles only. It never calls onTabSelected, so restoring the highlight on a rebind does not
     * fire a selection.
     */
    private void selectTab(View v) {
        for (int i = 0; i < ((ViewGroup)v.getParent()).getChildCount(); i++) {
            View childAt = ((ViewGroup)v.getParent()).getChildAt(i);
            ((TextView)childAt.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
            childAt.findViewById(R.id.tabBottom).setVisibility(View.GONE);
        }
        v.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
        ((TextView)v.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));

    }

    private OnTabSelectedListener tabSelectedListener;
    public interface OnTabSelectedListener {
        void onTabSelected(View v, int position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    private void bindCategory(StickyViewHolder holder, RCountrEntity data) {
        ((TextView) holder.findView(R.id.cate)).setText(data.getTitle());
    }

    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
    }

    public void setMenus(List<BannerMenuEntity> menus) {
        this.menus = menus;
    }

    /**
     * Runs on every bind. It creates a new BannerAdapter, pushes the title bar down by the status
     * bar height plus 5 dp, wires the search and sign-in buttons, links the page indicator to the
     * pager and then starts auto-scrolling. The indicator count comes from data.size(), so the
     * banner list must not be null.
     */
    private void bindBanner(final StickyViewHolder holder, List<BannerEntity> data) {
        BannerAdapter viewPagerAdapter = new BannerAdapter(holder.itemView.getContext(),data);
        //获取控件绑定设置padding
        holder.findView(R.id.titleBarView).setPadding(DensityUtils.dp2px(5), DeviceUtils.getStatusBarHeight(holder.itemView.getContext()) + DensityUtils.dp2px(5), DensityUtils.dp2px(5), DensityUtils.dp2px(5));
        // The saved search key replaces the search box text only when one is stored; otherwise the
        // layout's own text stays.
        if(PrefsUtils.getString(holder.itemView.getContext(),"homeSearchKey") != null) {
            ((TextView) holder.findView(R.id.editSearchBook)).setText(PrefsUtils.getString(holder.itemView.getContext(),"homeSearchKey"));
        }
        //获取控件绑定设置点击搜索跳转
        holder.findView(R.id.editSearchBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), SearchBookActivity.class));
            }
        });

        //设置点击签到跳转
        holder.findView(R.id.sighButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), SignActivity.class));
            }
        });

        ((AutoScrollViewPager)holder.findView(R.id.bannerViewPager)).setAdapter(viewPagerAdapter);
        ((PageIndicatorView) holder.findView(R.id.pageIndicatorView)).setCount(data.size());
        ((PageIndicatorView) holder.findView(R.id.pageIndicatorView)).setAnimationType(AnimationType.WORM);
        ((PageIndicatorView) holder.findView(R.id.pageIndicatorView)).setRadius(2);
        ((AutoScrollViewPager)holder.findView(R.id.bannerViewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面正在滚动，返回当前的位置和偏移量。
            }

            // Keeps the indicator dot in step with the page the pager has moved to.
            @Override
            public void onPageSelected(int position) {
                ((PageIndicatorView) holder.findView(R.id.pageIndicatorView)).setSelection(position);
                // 页面选中时，返回Item的位置
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 滚动状态改变时，返回当前的滚动状态。
            }
        });
        ((AutoScrollViewPager)holder.findView(R.id.bannerViewPager)).startAutoScroll();
    }
}
