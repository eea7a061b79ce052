/*
 * Reads reading preferences through PrefsHelper, so PrefsHelper.init, and AppContext.init for the
 * defaults, must run first. The class has no fields, so all state lives in the preferences.
 */
package com.torletor.readdog.settings;

import com.torletor.readdog.helper.AppContext;
import com.torletor.readdog.helper.PrefsHelper;
import com.torletor.readdog.helper.ScreenUtils;

public class ReadSettings {

    private static volatile ReadSettings instance;

    public static ReadSettings getInstance() {
        if (instance != null) {
            return instance;
        }
        // Created on first call; later calls return the same object.
        instance = new ReadSettings();
        return instance;
    }


    public int getFontSizeForKey(String key) {
        // The key is the prefix plus "-readFontSize", so "" gives "-readFontSize". The default is
        // 16dp in px, for example 48 at density 3.
        return PrefsHelper.getInstance().getInt(fontSizeKey(key), ScreenUtils.dpToPxInt(16));
    }

    public int getFontSize() {
        return getFontSizeForKey("");
    }

    private String fontSizeKey(String key) {
        return key + "-readFontSize";
    }



    public int getLightness() {
        // When nothing is stored, the default is the current system brightness percent, truncated
        // by the cast; 50.2 becomes 50.
        return PrefsHelper.getInstance().getInt(lightnessKey(), (int) ScreenUtils.getBrightness(AppContext.getContext()));
    }

    public void setLightness(int lightness) {
        PrefsHelper.getInstance().putInt(lightnessKey(), lightness);
    }

    private String lightnessKey() {
        return "readLightness";
    }

    public int getTheme() {
        // The night flag takes precedence over any stored readTheme, and readTheme defaults to
        // THEME_YELLOW (0).
        return PrefsHelper.getInstance().getBoolean("isNight", false) ? ThemeColors.THEME_NIGHT : PrefsHelper.getInstance().getInt( "readTheme", ThemeColors.THEME_YELLOW);
    }


    public boolean isVolumeFlipEnabled() {
        // Volume-key page turning is on unless it has been stored as false.
        return PrefsHelper.getInstance().getBoolean( "volumeFlip", true);
    }


}
