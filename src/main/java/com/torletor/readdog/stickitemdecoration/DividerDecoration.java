/*
 * Reserves a strip under every row in getItemOffsets and paints that strip light grey in onDraw,
 * so each visible child gets a divider right below its bottom edge.
 */
package com.torletor.readdog.stickitemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的细分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(Context context) {
        paint.setColor(0xffeeeeee);
        // The height is half the screen density in pixels, and at least 1. Density 3.0 gives 2
        // (1.5 rounds to 2), density 1.0 gives 1 (0.5 rounds to 1), and density 0.75 gives 1,
        // because 0.375 rounds to 0 and is raised to the minimum.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
