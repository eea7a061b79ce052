/*
 * Touch hook that ArcView hands out so a host can forward motion events to it.
 */
package com.torletor.readdog.widget.arc;

import android.view.MotionEvent;

public interface ArcTouchListener {
    boolean onArcTouch(MotionEvent event);
}
