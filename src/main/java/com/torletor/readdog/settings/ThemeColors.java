/*
 * Maps theme ids 0 to 6 to a background drawable and to a color, and builds the list of selectable
 * themes. The int constants serve as switch case labels, so they must stay distinct compile-time
 * constants. The two switches cover the same seven ids.
 */
package com.torletor.readdog.settings;

import android.graphics.Color;

import com.torletor.readdog.R;
import com.torletor.readdog.model.ThemeBg;

import java.util.ArrayList;
import java.util.List;

public class ThemeColors {

	public static final int THEME_NIGHT = 6;

	public static int getThemeBgRes (int theme) {

		// Starting with the yellow drawable means any unknown id falls back to the yellow
		// background.
		int resId = R.drawable.theme_f9f5ea_bg;
		switch (theme) {
			case THEME_W1:
				resId = R.drawable.theme_cfedd5_bg;
				break;
			case THEME_W2:
				resId = R.drawable.theme_ffffff_bg;
				break;
			case THEME_W3:
				resId = R.drawable.theme_f3f3f3_bg;
				break;
			case THEME_GREEN:
				resId = R.drawable.theme_cdd6bb_bg;
				break;
			case THEME_PINK:
				resId = R.drawable.theme_ffcfcf_bg;
				break;
			case THEME_NIGHT:
				resId = R.drawable.theme_000000_bg;
				break;
			case THEME_YELLOW:
				resId = R.drawable.theme_f9f5ea_bg;
				break;
		};
		return resId;
	}


	public static int getThemeColor(int theme) {

		// An unknown id returns 0, a fully transparent color, unlike the drawable fallback above.
		int color = 0;
		switch (theme) {
			case THEME_W1:
				// A six-digit "#RRGGBB" string parses with alpha 0xFF, so every listed color is
				// opaque.
				color = Color.parseColor("#CFEDD5");
				break;
			case THEME_W2:
				color = Color.parseColor("#FFFFFF");
				break;
			case THEME_W3:
				color = Color.parseColor("#F3F3F3");
				break;
			case THEME_GREEN:
				color = Color.parseColor("#CDD6BB");
				break;
			case THEME_PINK:
				color = Color.parseColor("#FFCFCF");
				break;
			case THEME_NIGHT:
				color = Color.parseColor("#000000");
				break;
			case THEME_YELLOW:
				color = Color.parseColor("#F9F5EA");
				break;
		}
		return color;
	}

	public final static int THEME_YELLOW = 0;
	public final static int THEME_W1 = 1;
	public final static int THEME_W2 = 2;
	public final static int THEME_W3 = 3;
	public final static int THEME_GREEN = 4;
	public final static int THEME_PINK = 5;

	public static List<ThemeBg> createThemeBgList(int selected) {
		// Fixes the display order: yellow, W1, W2, W3, green, pink, then night, seven entries in
		// all.
		int[] themes = {
				ThemeColors.THEME_YELLOW,
				ThemeColors.THEME_W1, ThemeColors.THEME_W2, ThemeColors.THEME_W3,
				ThemeColors.THEME_GREEN, ThemeColors.THEME_PINK,ThemeColors.THEME_NIGHT};     // 背景颜色
		List<ThemeBg> list = new ArrayList<>();

		for (int i = 0; i < themes.length; i++) {
			ThemeBg bg = new ThemeBg();
			bg.themeId = themes[i];
			list.add(bg);
		}
		return list;
	}

}
