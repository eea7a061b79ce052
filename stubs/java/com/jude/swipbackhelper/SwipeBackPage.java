// Replacement for SwipeBackHelper's SwipeBackPage (com.jude.swipbackhelper): the swipe-back settings
// of one activity and the layout, wrapped around the activity's content, that does the swipe.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    final Activity activity;
    private boolean enable = true;
    private boolean disallowIntercept;
    private float sensitivity = 0.5f;
    private boolean relateEnable;
    private int relateOffset = 500;
    private SwipeLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /** Scales the width of the edge a swipe must start in (0.5 = 40dp). */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /** Whether the page under this one moves along with the swipe. */
    public SwipeBackPage setSwipeRelateEnable(boolean relateEnable) {
        this.relateEnable = relateEnable;
        return this;
    }

    /** How far left (px) the page under this one starts when a swipe begins. */
    public SwipeBackPage setSwipeRelateOffset(int offset) {
        this.relateOffset = offset;
        return this;
    }

    /** true: never take touches from the content; a swipe only starts where no child takes the touch. */
    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
        return this;
    }

    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (layout != null || decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout = new SwipeLayout(activity);
        layout.addView(content);
        decor.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the page under this one for a swipe at fraction (0..1) of the width. */
    void moveRelated(float fraction) {
        SwipeBackPage pre = SwipeBackHelper.getPrePage(this);
        if (pre != null && pre.layout != null && pre.layout.getChildCount() > 0) {
            pre.layout.getChildAt(0).setTranslationX(relateEnable && fraction > 0 ? -relateOffset * (1 - fraction) : 0);
        }
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tracking;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean startsDrag(MotionEvent ev) {
            float dx = ev.getX() - downX;
            if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
            }
            return dragging;
        }

        private void down(MotionEvent ev) {
            downX = ev.getX();
            downY = ev.getY();
            // Here the sensitivity widens the start edge, whereas in the library
            // setSwipeSensitivity scales the drag helper's touch slop and the edge size is set
            // separately.
            tracking = downX <= 80 * sensitivity * getResources().getDisplayMetrics().density;
            dragging = false;
        }

        private void moveTo(float offset) {
            if (getChildCount() > 0) {
                getChildAt(0).setTranslationX(offset);
            }
            moveRelated(getWidth() > 0 ? offset / getWidth() : 0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enable) {
                return false;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                down(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !disallowIntercept) {
                return startsDrag(ev);
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enable) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down(ev);
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (startsDrag(ev)) {
                        moveTo(Math.max(0, ev.getX() - downX));
                    }
                    return tracking;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only the distance dragged decides here. A release past a third of the width
                    // closes at once with no slide animation, and fling speed is ignored. The
                    // library settles the view with an animation and also closes on a rightward
                    // fling.
                    if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > getWidth() / 3f) {
                        moveTo(getWidth());
                        activity.finish();
                    } else if (dragging) {
                        moveTo(0);
                    }
                    tracking = false;
                    dragging = false;
                    return true;
            }
            return tracking;
        }
    }
}
