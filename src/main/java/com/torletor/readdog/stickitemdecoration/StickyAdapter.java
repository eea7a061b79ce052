/*
 * Sectioned RecyclerView adapter. Each SectionItem's itemType is returned as its view type, and
 * onCreateViewHolder inflates the subclass's layout for that type into a StickyViewHolder. The
 * onViewHolderCreated hook runs once for each new holder, and onBindViewHolder passes the item's
 * type, position and data to bindItem.
 */
package com.torletor.readdog.stickitemdecoration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器，每项的布局由其itemType决定
 */
public abstract class StickyAdapter<T> extends RecyclerView.Adapter<StickyViewHolder> {

    private List<SectionItem<T>> data;

    public StickyAdapter(List<SectionItem<T>> data) {
        // A null list becomes an empty one; any other list is used as is, not copied.
        this.data = data == null ? new ArrayList<SectionItem<T>>() : data;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void bindItem(StickyViewHolder holder, int itemType, int position, T data);

    /**
     * Empty by default. Override it for per-holder setup, such as click listeners, that should run
     * once when a holder is created and not again on every bind.
     */
    public void onViewHolderCreated(StickyViewHolder vh) {
    }

    public List<SectionItem<T>> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public StickyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        StickyViewHolder vh = new StickyViewHolder(view, viewType);
        onViewHolderCreated(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(StickyViewHolder holder, int position) {
        SectionItem<T> item = data.get(position);
        bindItem(holder, item.getItemType(), position, item.getData());
    }
}
