/*
 * FrameLayout that holds the sticky tab. Both constructors only pass through to FrameLayout, so it
 * works when built in code or inflated from XML.
 */
package com.torletor.readdog.stickitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 放吸顶tab的容器，由StickyDecoration控制显示和隐藏
 */
public class StickyHeadContainer extends FrameLayout {

    public StickyHeadContainer(Context context) {
        super(context);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
