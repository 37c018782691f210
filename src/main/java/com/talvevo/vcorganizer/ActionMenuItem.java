package com.talvevo.vcorganizer;

import android.graphics.drawable.Drawable;

/**
 * Menu entry with an id, a title and an optional icon.
 */
public class ActionMenuItem extends ListItem {

	public ActionMenuItem(int id, String title) {
		super(id, title);
	}

	public ActionMenuItem(int id, String title, Drawable icon) {
		super(id, title, icon);
	}
}
