/*
 * ViewPager that turns pages by itself. startAutoScroll posts scrollTask, which reposts itself
 * every INTERVAL. A touch pauses it until release, and attaching or detaching from the window
 * restarts or removes it. autoScroll records that looping was started, so touches and reattachment
 * resume it.
 */
package com.torletor.readdog.widget.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：startAutoScroll后每隔INTERVAL毫秒翻到下一页，最后一页之后回到第一页；手指按住时暂停
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 3000;
    private boolean autoScroll;

    /**
     * Moves one page and reposts itself every run, so once started it loops until removed.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or one page there is nothing to move, but the task still reposts.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Past the last page it jumps to 0 without animation. For 3 pages at item 2, next
                // is 3, which equals the count, so it goes to 0 with smooth scrolling off.
                setCurrentItem(next >= getAdapter().getCount() ? 0 : next, next < getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first stops repeated starts from queueing several tasks.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            // A finger down cancels the pending turn.
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release or cancel restarts a full interval, so the page never turns right after
                // the user lets go.
                removeCallbacks(scrollTask);
                postDelayed(scrollTask, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            // Resumes after reattachment when looping was started.
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing runs while detached, and autoScroll stays set so reattachment resumes the loop.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
