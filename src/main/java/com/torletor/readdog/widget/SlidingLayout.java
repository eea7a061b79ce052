/*
 * FrameLayout used as the page-turn container, with only the XML constructor and no extra
 * behaviour.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 翻页容器，SlidingPageCache持有它的引用
 */
public class SlidingLayout extends FrameLayout {

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
