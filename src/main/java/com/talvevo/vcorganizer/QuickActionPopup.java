package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.View;

/**
 * Quick action popup of ActionItems, with header rows and rows built by the caller.
 */
public class QuickActionPopup extends RecordingQuickAction {

	/** Headers keep their own case and read as the popup's title instead of a section label. */
	public boolean showTitle = false;

	public QuickActionPopup(Context context, int orientation) {
		super(context, orientation);
	}

	public QuickActionPopup(Context context, int orientation, boolean dropdownMode) {
		super(context, orientation, dropdownMode);
	}

	public void addItem(ActionItem item) {
		addActionItem(item);
	}

	/** A header item becomes a title row; any other item is added with the given options. */
	public void insertItem(ActionItem item, boolean isFocusable, boolean isClickable) {
		if (item.isHeader()) {
			addSectionTitle(item.getTitle(), false);
		} else {
			addActionItemWithOptions(item, isFocusable, isClickable);
		}
	}

	public void addHeader(String title) {
		addSectionTitle(title, !showTitle);
	}

	public void addView(int pos, View view) {
		addCustomView(pos, view);
	}

	public void show(View anchor) {
		showAtAnchor(anchor);
	}
}
