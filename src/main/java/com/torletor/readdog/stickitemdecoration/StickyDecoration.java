/*
 * Shows or hides a separate sticky header container each time the list draws. onDrawOver first
 * looks among the visible children for one whose view type is stickyType and checks whether its
 * top has reached offset. If no such child is on screen, it searches the positions before the
 * first visible one; an item of that type there means the sticky item has scrolled off the top.
 */
package com.torletor.readdog.stickitemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表滚过stickyType那一项后显示容器中的副本，滚回去则隐藏。
 * offset：容器中副本内容的上边距（如状态栏高度），列表项顶部到达这里即切换。
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    private StickyHeadContainer container;
    private int stickyType;
    private int offset;

    public StickyDecoration(StickyHeadContainer container, int stickyType, int offset) {
        this.container = container;
        this.stickyType = stickyType;
        this.offset = offset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            setShown(false);
            return;
        }
        boolean shown = false;
        boolean found = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == stickyType) {
                found = true;
                // A top at or above offset counts as passed. With offset 60, a child top of 60 or
                // of -10 shows the copy, while 61 hides it.
                shown = child.getTop() <= offset;
                break;
            }
        }
        if (!found) {
            // 吸顶项不在屏幕内：在第一个可见项之前说明已滚过
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            for (int i = 0; i < first; i++) {
                if (adapter.getItemViewType(i) == stickyType) {
                    shown = true;
                    break;
                }
            }
        }
        setShown(shown);
    }

    private void setShown(boolean shown) {
        // INVISIBLE, unlike GONE, keeps the container's layout space while it is hidden.
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        // Visibility is only changed when it differs, because this check runs on every draw.
        if (container.getVisibility() != visibility) {
            container.setVisibility(visibility);
        }
    }
}
