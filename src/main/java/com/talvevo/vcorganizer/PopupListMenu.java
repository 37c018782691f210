/*
 * Wraps RecordingQuickAction with list-style names: items, headers and the item listener pass
 * straight through, and show opens the popup at an anchor stored beforehand.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.View;

/**
 * List popup shown under a fixed anchor view.
 */
public class PopupListMenu extends RecordingQuickAction {

	private View anchorView;

	public PopupListMenu(Context context, int orientation) {
		super(context, orientation);
	}

	public PopupListMenu(Context context, int orientation, boolean dropdownMode) {
		super(context, orientation, dropdownMode);
	}

	public void addItem(PopupMenuItem item) {
		addActionItem(item);
	}

	public void addHeader(String title) {
		addSectionTitle(title);
	}

	public void setItemListener(PopupItemActionListener listener) {
		setOnActionItemClickListener(listener);
	}

	public void setAnchorView(View anchor) {
		anchorView = anchor;
	}

	/**
	 * setAnchorView must come first; the animation style is applied before the popup is shown.
	 */
	public void show(int animStyle) {
		setAnimStyle(animStyle);
		showAtAnchor(anchorView);
	}
}
