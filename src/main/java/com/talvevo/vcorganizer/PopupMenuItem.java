package com.talvevo.vcorganizer;

import android.graphics.drawable.Drawable;

/**
 * Menu entry with an id, a title and an optional icon.
 */
public class PopupMenuItem extends ListItem {

	public PopupMenuItem(int id, String title) {
		super(id, title);
	}

	public PopupMenuItem(int id, String title, Drawable icon) {
		super(id, title, icon);
	}
}
