package com.torletor.readdog.stickitemdecoration;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class StickyViewHolder extends RecyclerView.ViewHolder {

    private final int itemType;
    private final SparseArray<View> views = new SparseArray<>();

    public StickyViewHolder(View itemView, int itemType) {
        super(itemView);
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
