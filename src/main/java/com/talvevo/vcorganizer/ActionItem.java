package com.talvevo.vcorganizer;

import android.graphics.drawable.Drawable;

/**
 * Item of a quick action popup. A header item is shown as a title row; a sticky item keeps the
 * popup open when clicked.
 */
public class ActionItem extends ListItem {

	private boolean header;

	public ActionItem(int id, String title) {
		super(id, title);
	}

	public ActionItem(int id, String title, Drawable icon) {
		super(id, title, icon);
	}

	public void setHeader(boolean isHeader) {
		header = isHeader;
	}

	public boolean isHeader() {
		return header;
	}

	public void setSticky(boolean sticky) {
		setChecked(sticky);
	}
}
