/*
 * Single-layout RecyclerView adapter with an optional header. When setHeaderView has been given a
 * non-null view, adapter position 0 is the header and data item i sits at i + 1; getItemCount,
 * getItemViewType, addData and onBindViewHolder all shift by getHeaderCount(). Subclasses supply
 * only convert, which runs for data rows; the header is taken from the stored view and never
 * bound. mContext is set in onCreateViewHolder, so it is null until the first holder is created.
 */
package com.torletor.readdog.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单布局RecyclerView适配器基类，可在列表上方放一个头部view（头部占位置0，数据顺延一位）
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    private final int layoutResId;
    private View headerView;

    public BaseRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(VH holder, T item);

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // setData copies the given list, so later changes to the caller's list do not reach the
        // adapter until setData is called again.
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setNewData(List<T> data) {
        setData(data);
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) return;
        // Inserted rows start after the header and the existing data. For example, with a header
        // and 5 items, adding 3 gives start 6 and count 3, which notifies positions 6 to 8.
        int start = getHeaderCount() + mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == TYPE_HEADER) {
            view = headerView;
            // 重新设置适配器时头部可能还挂在旧的列表上
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        }
        return (VH) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) return;
        // Subtracting the header count maps adapter positions to list indexes, so with a header,
        // position 1 reads mData index 0.
        convert(holder, mData.get(position - getHeaderCount()));
    }
}
