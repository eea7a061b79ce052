/*
 * Static helpers that convert dp to pixels and read the screen size from the context's current
 * display metrics.
 */
package com.zalvano.album.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    /**
     * dp转 px
     */
    public static int dpToPx(float dpValue, Context context) {
        int pxValue = 0;
        try {
            // applyDimension multiplies by the display density, and the cast truncates. For
            // example, 10dp at density 2.625 gives 26.25, which returns 26. Any exception returns
            // 0.
            pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
        return pxValue;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The new DisplayMetrics is replaced at once, and the size follows the current
        // orientation.
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
