package com.talvevo.vcorganizer;

/**
 * itemId is what getItemCode returns; iconResource is a drawable resource id.
 */
public class MainGridItem {
	public int itemId;
	public int iconResource;
	public String label;
}
