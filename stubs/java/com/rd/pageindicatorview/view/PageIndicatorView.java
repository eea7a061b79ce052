// Replacement for PageIndicatorView (com.rd.pageindicatorview, not served by any registry): a row of
// dots, the selected one in its own colour; addViewPager makes it follow a ViewPager's pages.
package com.rd.pageindicatorview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.pageindicatorview.view.animation.AnimationType;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int count = 3;
    private int selection;
    private float offset;
    private int radius;
    private int padding;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.parseColor("#33FFFFFF");
    private boolean interactiveAnimation;
    /**
     * This stub knows only NONE and WORM; the library's AnimationType also has colour, scale,
     * slide, fill and other animations.
     */
    private AnimationType animationType = AnimationType.NONE;
    private ViewPager viewPager;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(6);
        padding = dp(8);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) {
            selection = Math.max(0, this.count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * The selected dot jumps here for every animation type; the library animates the change
     * according to animationType.
     */
    public void setSelection(int selection) {
        this.selection = Math.max(0, Math.min(selection, count - 1));
        offset = 0;
        invalidate();
    }

    /** The dot radius in dp. */
    public void setRadius(int radiusDp) {
        radius = dp(radiusDp);
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** true: the selected dot moves with the pager's scroll, not only when a page is selected. */
    public void setInteractiveAnimation(boolean interactive) {
        interactiveAnimation = interactive;
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
        invalidate();
    }

    /** Follows the pager: its page count (if it has an adapter) and its page changes. */
    public void addViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(this);
        if (pager.getAdapter() != null) {
            setCount(pager.getAdapter().getCount());
        }
        setSelection(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only WORM follows the scroll in this stub; the library's interactive mode drives every
        // animation type from onPageScrolled.
        if (interactiveAnimation && animationType == AnimationType.WORM && position < count) {
            selection = position;
            offset = position + 1 < count ? positionOffset : 0;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager scrolls, an interactive indicator follows onPageScrolled instead.
        if (!interactiveAnimation || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            setSelection(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            setSelection(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * padding;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float centerX(int index) {
        float width = count * 2 * radius + (count - 1) * padding;
        float start = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
        return start + radius + index * (2 * radius + padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(centerX(i), cy, radius, paint);
        }
        if (count == 0) {
            return;
        }
        paint.setColor(selectedColor);
        float from = centerX(selection);
        if (offset > 0) {
            // Worm: the front end reaches the next dot in the first half, the back end follows in the second.
            float distance = centerX(selection + 1) - from;
            float right = from + distance * Math.min(1, offset * 2);
            float left = from + distance * Math.max(0, offset * 2 - 1);
            rect.set(left - radius, cy - radius, right + radius, cy + radius);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawCircle(from, cy, radius, paint);
        }
    }
}
