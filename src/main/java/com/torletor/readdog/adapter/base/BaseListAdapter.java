/*
 * Base for list and grid adapters backed by a single list. setData swaps the list and addData
 * appends to it; both then call notifyDataSetChanged so the widget reads getCount and getItem
 * again. The class implements View.OnClickListener but leaves onClick, like getView, to
 * subclasses.
 */
package com.torletor.readdog.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView适配器基类，子类实现getView和点击
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context mContext;
    protected List<T> mData;

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mData = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> list) {
        mData = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null) return;
        // The items are appended to the list passed in at construction or in setData, since that
        // list is not copied.
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * 越界时返回null（如ListView头部的位置）
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id moves to a different item after an insert or a
        // removal.
        return position;
    }
}
