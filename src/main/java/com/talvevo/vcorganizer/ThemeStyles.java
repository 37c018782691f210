/*
 * Builds a fixed table of four ThemeStyle entries on first use and returns them by index. Both
 * public methods build the table if it is still null, so either one can be called first. getTheme
 * needs an index from 0 to getThemeCount()-1, and TaskWidgetConfig checks saved theme numbers
 * against that count.
 */
package com.talvevo.vcorganizer;

public class ThemeStyles {

	
	/**
	 * Null until first access; after that it holds the same four entries for the rest of the
	 * process.
	 */
	private static ThemeStyle[] themes=null;
	
	public static int getThemeCount()
	{
		if(themes==null)
		{
			initThemes();
		}
		
		return themes.length;
	}
	
	public static ThemeStyle getTheme(int pIndex)
	{
		if(themes==null)
		{
			initThemes();
		}
		
		return themes[pIndex];
	}
	
	private static void initThemes()
	{
		// In each entry, backgroundColor and the drawables are resource ids, while every text
		// color is a literal ARGB int.
		themes=new ThemeStyle[4];
		
		ThemeStyle currentTheme=new ThemeStyle();
		themes[0]=currentTheme;
		
		currentTheme.backgroundColor=R.color.grey;
		currentTheme.backgroundDrawable=R.drawable.select_grey;
		currentTheme.textColor=0xFF000000;
		currentTheme.redDrawable=R.drawable.select_red;
		currentTheme.redTextColor=0xFFFFFFFF;
		currentTheme.blueDrawable=R.drawable.select_blue;
		currentTheme.blueTextColor=0xFFFFFFFF;
		currentTheme.plainDrawable=R.drawable.select_white;
		currentTheme.plainTextColor=0xFF000000;

		currentTheme=new ThemeStyle();
		themes[1]=currentTheme;
		
		currentTheme.backgroundColor=R.color.dark2;
		currentTheme.backgroundDrawable=R.drawable.select_darker;
		currentTheme.textColor=0xFFFFFFFF;
		currentTheme.redDrawable=R.drawable.select_red;
		currentTheme.redTextColor=0xFFFFFFFF;
		currentTheme.blueDrawable=R.drawable.select_blue;
		currentTheme.blueTextColor=0xFFFFFFFF;
		currentTheme.plainDrawable=R.drawable.select_dark;
		currentTheme.plainTextColor=0xFFFFFFFF;

		currentTheme=new ThemeStyle();
		themes[2]=currentTheme;
		
		currentTheme.backgroundColor=R.color.tran_dark;
		currentTheme.backgroundDrawable=R.drawable.select_tran_dark;
		currentTheme.textColor=0xFFFFFFFF;
		currentTheme.redDrawable=R.drawable.select_tran_red;
		currentTheme.redTextColor=0xFFFFFFFF;
		currentTheme.blueDrawable=R.drawable.select_tran_blue;
		currentTheme.blueTextColor=0xFFFFFFFF;
		currentTheme.plainDrawable=R.drawable.select_tran_grey;
		currentTheme.plainTextColor=0xFFFFFFFF;

		// Entry 3 differs from entry 2 only in backgroundColor.
		currentTheme=new ThemeStyle();
		themes[3]=currentTheme;
		
		currentTheme.backgroundColor=R.color.tran;
		currentTheme.backgroundDrawable=R.drawable.select_tran_dark;
		currentTheme.textColor=0xFFFFFFFF;
		currentTheme.redDrawable=R.drawable.select_tran_red;
		currentTheme.redTextColor=0xFFFFFFFF;
		currentTheme.blueDrawable=R.drawable.select_tran_blue;
		currentTheme.blueTextColor=0xFFFFFFFF;
		currentTheme.plainDrawable=R.drawable.select_tran_grey;
		currentTheme.plainTextColor=0xFFFFFFFF;
	}
	
	
}
