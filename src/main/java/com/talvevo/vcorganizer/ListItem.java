/*
 * Holds one list entry: an id, a title, an optional icon and a checked flag. The no-argument
 * constructor leaves the id at -1 and the title and icon null; rowId is public, starts at -1, and
 * no constructor sets it.
 */
package com.talvevo.vcorganizer;

import android.graphics.drawable.Drawable;

public class ListItem
{
	private Drawable icon;
	
	private String title;
	
	private int itemId = -1;
	
	public int rowId = -1;
	
	private boolean checked;
	
	public ListItem ()
	{
		this (-1, null, null);
	}
	
	public ListItem (int pId, String pTitle)
	{
		this (pId, pTitle, null);
	}
	
	public ListItem (int pId, String pTitle, Drawable pIcon)
	{
		title = pTitle;
		icon = pIcon;
		itemId = pId;
	}
	
	public String getTitle ()
	{
		return title;
	}
	
	public void setChecked (boolean pChecked)
	{
		checked = pChecked;
	}
	
	public Drawable getIcon ()
	{
		return icon;
	}
	
	public int getItemId ()
	{
		return itemId;
	}
	
	public boolean isChecked ()
	{
		return checked;
	}
}
