/*
 * Notified by ArcView when a released drag has stretched the arc past its threshold.
 */
package com.torletor.readdog.widget.arc;

public interface ArcRefreshListener {
    void onArcRefresh();
}
