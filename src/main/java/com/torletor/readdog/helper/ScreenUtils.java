/*
 * Converts between dp and px using the display density from AppContext, so AppContext.init must
 * run first. It also reads system brightness and sets window brightness, both as 0 to 100
 * percentages.
 */
package com.torletor.readdog.helper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

	public static float dpToPx(float dp) {
		float px = (dp * AppContext.getContext().getResources()
				.getDisplayMetrics().density);
		return px;
	}
	
	public static int dpToPxInt(float dp) {
        // Adding 0.5f before truncation rounds non-negative values; 1dp at density 1.5 gives 1.5 +
        // 0.5 = 2.
        return (int) (dpToPx(dp) + 0.5f);
    }
	
	public static float pxToDp(float px) {
		float dp = (px / AppContext.getContext().getResources()
				.getDisplayMetrics().density);
		return dp;
    }

    public static int pxToDpInt(float px) {
        return (int) (pxToDp(px) + 0.5f);
    }

    //获取当前屏幕的亮度
    public static float getBrightness(Context context)
    {
        // 255 is the fallback when the setting cannot be read, which reports 100 percent.
        int value = 255;
        try {
            value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps the 0 to 255 setting to a percentage; for example, 128 gives about 50.2.
        return (float)value / 255 * 100;
    }

    public static void setBrightness(int brightness, Activity activity) {
	    // Values of 5 or below are raised to 5, so a request of 0 yields 0.05 and not a fully dark
	    // window.
	    if (brightness <= 5) {
	        brightness = 5;
        }
        Window window = activity.getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();
	    // Percent becomes the window's 0 to 1 scale, for example 40 becomes 0.4f; only this
	    // activity's window changes.
	    params.screenBrightness = (float) brightness / 100;
	    window.setAttributes(params);
    }

}
