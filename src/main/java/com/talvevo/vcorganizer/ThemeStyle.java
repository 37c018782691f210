/*
 * Holds one widget theme as color and drawable resource ids plus literal ARGB text colors.
 */
package com.talvevo.vcorganizer;

public class ThemeStyle {

	
	int backgroundColor;
	int backgroundDrawable;
	int textColor;
	int redDrawable;
	int redTextColor;
	int blueDrawable;
	int blueTextColor;
	int plainDrawable;
	int plainTextColor;
	
	
}
