/*
 * Widens items of one view type to a whole row. attach wraps a GridLayoutManager's span lookup,
 * and attachHolder marks a staggered-grid holder's layout params full-span. Other layout managers
 * and other view types are left as they were.
 */
package com.torletor.readdog.stickitemdecoration;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * 让吸顶类型的项在网格和瀑布流布局中占满一行
 */
public class StickyDecorationHelper {

    public static void attach(RecyclerView recyclerView, final RecyclerView.Adapter adapter, final int stickyType) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The previous lookup is kept so non-sticky types keep their sizes. With a span count
            // of 3, a sticky item gets 3 and any other item gets whatever the old lookup returned.
            final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == stickyType ? gridManager.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }

    public static void attachHolder(StickyViewHolder vh, RecyclerView.Adapter adapter, int stickyType) {
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        // Only StaggeredGridLayoutManager params are changed, so the holder's itemView must
        // already carry layout params. A null or other params type leaves the item untouched.
        if (vh.getItemType() == stickyType && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
