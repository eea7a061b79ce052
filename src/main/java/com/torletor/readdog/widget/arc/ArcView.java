/*
 * Stretchable white arc that grows while the user drags downward and can trigger a refresh on
 * release. A host forwards MotionEvents through the ArcTouchListener from getArcOnTouchListener.
 * Downward moves grow arcHeight by the tracked velocity and resize this view and the optional
 * stretchView together. Releasing past the threshold calls the ArcRefreshListener. Release or
 * cancel snaps both views back. draw and onMeasure both read arcHeight, so each change is followed
 * by a layout update and invalidate.
 */
package com.torletor.readdog.widget.arc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.Logger;

public class ArcView extends View {
    private ArcRefreshListener refreshListener;
    /**
     * Resting height and floor for the arc, converted from 40 dp to pixels.
     */
    private int minHeight = DensityUtils.dp2px(40);
    private int arcHeight = minHeight;

    private VelocityTracker velocityTracker;
    private View stretchView;
    /**
     * Height of stretchView when it was registered; stretching never shrinks it below this, and
     * release restores it.
     */
    private int stretchViewHeight;

    /**
     * 0 means no baseline yet, and the first move of a drag sets it.
     */
    private float lastTouchY;

    public void setStretchView(View stretchView) {
        this.stretchView = stretchView;
        // stretchView must already carry layout params; their current height becomes the baseline
        // restored on release.
        stretchViewHeight = stretchView.getLayoutParams().height;
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is always null at this point, so a new tracker is obtained.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        else velocityTracker.clear();
    }

    public void setArcRefreshListener(ArcRefreshListener arcRefreshListener) {
        this.refreshListener = arcRefreshListener;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Path p = new Path();
        p.moveTo(0, 0);
        // A quadratic curve with its control point at twice arcHeight dips exactly to arcHeight at
        // the centre: with arcHeight 120 the midpoint is 0.25·0 + 0.5·240 + 0.25·0 = 120. The two
        // lines and the implicit close then fill white between the curve and the bottom edge. The
        // area above the curve is left unpainted by this path.
        p.quadTo(getMeasuredWidth() / 2, arcHeight * 2, getMeasuredWidth(), 0);
        p.lineTo(getMeasuredWidth(), arcHeight);
        p.lineTo(0, arcHeight);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(p, paint);
    }

    /**
     * Each call returns a new listener, but all of them share this view's arcHeight, lastTouchY
     * and tracker. A true return means the event was consumed.
     */
    public ArcTouchListener getArcOnTouchListener() {
        return new ArcTouchListener() {
            @Override
            public boolean onArcTouch(MotionEvent event) {
                if (event == null) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        velocityTracker.addMovement(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastTouchY == 0) {
                            lastTouchY = event.getY();
                        }
                        // only downward drags stretch the arc
                        if (lastTouchY > event.getY()) {
                            lastTouchY = event.getY();
                            // On an upward move the baseline follows the finger but nothing
                            // resizes, and false leaves the event to the caller.
                            return false;
                        }
                        lastTouchY = event.getY();
                            velocityTracker.addMovement(event);
                            // Units of 8 give velocity in pixels per 8 ms, which is added straight
                            // to the height. A finger moving 2 px/ms downward yields 16, so
                            // arcHeight grows by 16 px on this move.
                            velocityTracker.computeCurrentVelocity(8);
                            // The compound assignment narrows the float to int, dropping the
                            // fraction.
                            arcHeight += velocityTracker.getYVelocity();
                            if (arcHeight < minHeight) {
                                arcHeight = minHeight;
                            }
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            layoutParams.height = arcHeight < minHeight ? minHeight :
                                    arcHeight;
                            setLayoutParams(layoutParams);

                            if (stretchView != null) {
                                layoutParams = stretchView.getLayoutParams();
                                // The stretch view grows by the same velocity step, but its floor
                                // is its registered height rather than minHeight.
                                layoutParams.height += (int) velocityTracker.getYVelocity();
                                if (layoutParams.height < stretchViewHeight) {
                                    layoutParams.height = stretchViewHeight;
                                }
                                stretchView.setLayoutParams(layoutParams);
                            }
                            // Redraw so that draw picks up the curve for the new arcHeight.
                            invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log("抬起" + arcHeight);
                        // Refresh fires only when the arc was pulled more than 300 pixels past
                        // minHeight. If minHeight converts to 120 px, arcHeight must exceed 420.
                        if (refreshListener != null && arcHeight > minHeight + 300) {
                            refreshListener.onArcRefresh();
                        }
                        // Release always snaps both views back to their resting heights, whether
                        // or not refresh fired.
                        arcHeight = minHeight;
                        layoutParams = getLayoutParams();
                        layoutParams.height = arcHeight < minHeight ? minHeight : arcHeight;
                        setLayoutParams(layoutParams);
                        if (stretchView != null) {
                            layoutParams = stretchView.getLayoutParams();
                            layoutParams.height = stretchViewHeight;
                            stretchView.setLayoutParams(layoutParams);
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.log("取消" + arcHeight);
                        // Cancel resets like release but never fires refresh.
                        arcHeight = minHeight;
                        layoutParams = getLayoutParams();
                        layoutParams.height = arcHeight < minHeight ? minHeight : arcHeight;
                        setLayoutParams(layoutParams);
                        if (stretchView != null) {
                            layoutParams = stretchView.getLayoutParams();
                            layoutParams.height = stretchViewHeight;
                            stretchView.setLayoutParams(layoutParams);
                        }
                        // The tracker is recycled only on cancel, and a fresh one serves the next
                        // gesture; any exception from recycle is ignored.
                        try {
                            velocityTracker.recycle();
                        } catch (Exception e) {
                        }
                        velocityTracker = VelocityTracker.obtain();
                        break;
                }

                return true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Wrap-content (AT_MOST) dimensions take arcHeight. If both wrap, the view is a square of
        // arcHeight by arcHeight. An exact width of 1080 with a wrapped height gives 1080 by
        // arcHeight. Exact or unspecified pairs keep the size set by super.onMeasure.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(arcHeight, arcHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(arcHeight, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, arcHeight);
        }
    }
}
