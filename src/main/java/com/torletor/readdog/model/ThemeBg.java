/*
 * Holds one theme id per entry in the list that ThemeColors.createThemeBgList builds.
 */
package com.torletor.readdog.model;

public class ThemeBg {
	public int themeId;
}
