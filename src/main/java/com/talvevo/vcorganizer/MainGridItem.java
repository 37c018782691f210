package com.talvevo.vcorganizer;

/**
 * actionId is what getItemCode returns; iconResId is a drawable resource id.
 */
public class MainGridItem {
	public int actionId;
	public int iconResId;
	public String title;
}
