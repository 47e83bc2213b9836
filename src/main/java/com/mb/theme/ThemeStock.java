package com.mb.theme;

/**
 * One entry of the theme grid: the theme id (a drawable name of this app for the built-in themes,
 * the package name for an installed theme package) and the name shown under it.
 */
public class ThemeStock {

	private final String ThemeID;
	private final String ThemeName;

	public ThemeStock(String themeID, String themeName) {
		ThemeID = themeID;
		ThemeName = themeName;
	}

	public String getThemeID() {
		return ThemeID;
	}

	public String getThemeName() {
		return ThemeName;
	}
}
