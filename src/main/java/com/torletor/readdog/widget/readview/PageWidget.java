/*
 * Shows the page bitmap that factory holds and turns pages through a TouchListener. A tap acts by
 * the third of the width it starts in. A drag past the touch slop asks once for the next page
 * (finger moving left) or the previous one (moving right). If that turn succeeds, onDraw slides a
 * snapshot of the earlier page with the finger. Releasing near the start or a cancelled gesture
 * asks the listener to cancel, and endDrag drops the snapshot.
 */
package com.torletor.readdog.widget.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 显示PageFactory画好的当前页。点左三分之一上一页，中间呼出菜单，右三分之一下一页；
 * 左右拖动也能翻页，拖回去就取消
 */
public class PageWidget extends View {

    /**
     * With PAGE_MODE_NONE no snapshot is taken, so a drag turns the page with no slide.
     */
    private int mPageMode = Config.PAGE_MODE_COVER;
    private TouchListener mTouchListener;
    PageFactory factory;

    private int touchSlop;
    private float downX;
    private float moveX;
    private boolean dragging;
    private int turn;           // 拖动翻的方向：1 下一页，-1 上一页，0 没翻
    private Bitmap oldPage;     // 翻页前的那页，拖动时随手指移开

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageMode(int pageMode) {
        mPageMode = pageMode;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (factory != null) {
            factory.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap page = factory == null ? null : factory.getCurPage();
        if (page == null) {
            return;
        }
        float dx = moveX - downX;
        // On a next turn the new page lies still underneath and the old one follows the finger,
        // never right of 0. For example, downX 400 and moveX 250 put it at -150.
        if (turn > 0 && oldPage != null) {
            canvas.drawBitmap(page, 0, 0, null);
            canvas.drawBitmap(oldPage, Math.min(0, dx), 0, null);
        } else if (turn < 0 && oldPage != null) {
            canvas.drawBitmap(oldPage, 0, 0, null);
            canvas.drawBitmap(page, Math.max(0, dx) - getWidth(), 0, null);
        } else {
            canvas.drawBitmap(page, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener == null) {
            return super.onTouchEvent(event);
        }
        moveX = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX;
                dragging = false;
                turn = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(moveX - downX) > touchSlop) {
                    dragging = true;
                    boolean next = moveX < downX;
                    Bitmap page = factory == null ? null : factory.getCurPage();
                    if (mPageMode != Config.PAGE_MODE_NONE && page != null) {
                        // A separate copy, so the snapshot keeps the pixels of the page before the
                        // turn.
                        oldPage = page.copy(page.getConfig(), false);
                    }
                    Boolean turned = next ? mTouchListener.nextPage() : mTouchListener.prePage();
                    // Only a TRUE answer counts as a turn. False or null leaves turn at 0, so
                    // onDraw shows the current page alone.
                    turn = Boolean.TRUE.equals(turned) ? (next ? 1 : -1) : 0;
                }
                invalidate();
                break;
            // Without a drag, release is a tap. After a turn, the turn is cancelled if the finger
            // ends within the slop of its start or past it the other way. For example, with slop
            // 8, a next turn is cancelled at dx -5.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Taps go by where the finger went down. On a 480 px view, below 160 means
                    // previous, above 320 means next, and between them opens the menu.
                    if (downX < getWidth() / 3f) {
                        mTouchListener.prePage();
                    } else if (downX > getWidth() * 2 / 3f) {
                        mTouchListener.nextPage();
                    } else {
                        mTouchListener.center();
                    }
                } else if (turn > 0 ? moveX - downX > -touchSlop : turn < 0 && moveX - downX < touchSlop) {
                    // 拖回了原处
                    mTouchListener.cancel();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (turn != 0) {
                    mTouchListener.cancel();
                }
                endDrag();
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving.
        return true;
    }

    private void endDrag() {
        dragging = false;
        turn = 0;
        oldPage = null;
        invalidate();
    }

    /**
     * prePage and nextPage answer TRUE when they turned the page.
     */
    public interface TouchListener {
        void center();

        Boolean prePage();

        Boolean nextPage();

        void cancel();
    }
}
