/*
 * An abstract page cache for a SlidingLayout, holding page views and a current index. restoreState
 * resets the index to 0 and clears slots 0 to 2 of pageViews when the array exists, and saveState
 * returns null.
 */
package com.torletor.readdog.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.torletor.readdog.widget.SlidingLayout;

/**
 * 分页缓存
 */
public abstract class SlidingPageCache<T> {

  private SlidingLayout slidingLayout;

  public void setSlidingLayout(SlidingLayout slidingLayout) {
    this.slidingLayout = slidingLayout;
  }
  private View[] pageViews;
  private int currentIndex;


  public Bundle saveState()
  {
    return null;
  }
  public void restoreState(Parcelable state, ClassLoader loader){
    currentIndex = 0;
    // pageViews needs at least three slots here, or the clearing throws
    // ArrayIndexOutOfBoundsException.
    if(pageViews != null){
      pageViews[0] = null;
      pageViews[1] = null;
      pageViews[2] = null;
    }
  }
}
