package com.talvevo.vcorganizer;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

/**
 * The ActionBar under the names the calendar screens use, with a separator between button groups.
 */
public class ActivityHeader extends ActionBar {

	/** Adds a thin vertical line left of the buttons added so far. */
	public void addSeparator() {
		View divider = new View(context);
		divider.setBackgroundColor(0xFF666666);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
		lp.setMargins(10, 15, 10, 15);
		actionsLayout.addView(divider, 0, lp);
	}

	public void addMenuItemText(int id, String title, int image) {
		addAction(id, title, image);
	}

	/** The menu button, which popups of the header are anchored to. */
	public LinearLayout getAnchor() {
		return getMenuButton();
	}

	public LinearLayout getBackLayout() {
		return getLeftButton();
	}

	public void setOnActionListener(OnItemActionListener listener) {
		setItemListener(listener);
	}

	public void setOnMenuListener(OnRefreshListener listener) {
		setMenuListener(listener);
	}
}
