// Replacement for PageIndicatorView's AnimationType (com.rd.pageindicatorview): how the selected
// dot moves. NONE jumps, WORM stretches between the two dots while the pager scrolls.
package com.rd.pageindicatorview.view.animation;

public enum AnimationType {
    NONE, WORM
}
