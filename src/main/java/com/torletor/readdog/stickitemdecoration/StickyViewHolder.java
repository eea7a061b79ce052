/*
 * View holder that records the view type it was created for, so callers such as
 * StickyDecorationHelper can compare it without asking the adapter.
 */
package com.torletor.readdog.stickitemdecoration;

import android.view.View;

import com.torletor.readdog.adapter.base.BaseViewHolder;

public class StickyViewHolder extends BaseViewHolder {

    private final int itemType;

    public StickyViewHolder(View itemView, int itemType) {
        super(itemView);
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
