/*
 * Supplies ViewPager pages from a list. instantiateItem asks the subclass's createItemView for
 * each page, always passing null as convertView, adds the view to the container and returns that
 * same view as the page key. That is why isViewFromObject is an identity check and why destroyItem
 * can cast the key back to a View to remove it.
 */
package com.torletor.readdog.adapter.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器基类，每页的view由createItemView创建
 */
public abstract class BaseBannerAdapter<T> extends PagerAdapter {

    protected Context mContext;
    protected List<T> mData;

    public BaseBannerAdapter(Context context, List<T> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount and get never see null. A non-null list is
        // kept by reference, not copied, so outside edits to it show up on the next
        // notifyDataSetChanged.
        this.mData = list == null ? new ArrayList<T>() : list;
    }

    protected abstract View createItemView(View convertView, int position, T item);

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(null, position, mData.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 数据变化后所有页面重建
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
