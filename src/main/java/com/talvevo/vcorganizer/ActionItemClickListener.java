/*
 * Handles a click on one PopupMenu action row: passes its position and item id to the menu's
 * callback, then may close the menu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Action item click listener class
 */
class ActionItemClickListener implements View.OnClickListener {
	final int nIndex;
	final int nResIndex;
	final PopupMenu element;
	
	ActionItemClickListener(PopupMenu m, int nIndex, int nResIndex) {
		this.element = m;
		this.nIndex = nIndex;
		this.nResIndex = nResIndex;
	}
	
	@Override
	public void onClick(View v) {
		if(element.mActionItemClickListener != null) {
			element.mActionItemClickListener.onItemAction(element, nIndex, nResIndex);
		}
		// Checked items keep the menu open; suppressDismiss stops onDismiss from also firing the
		// close callback.
		if(!element.getActionItem(nIndex).isChecked()) {
			element.suppressDismiss = true;
			element.dismiss();
		}
	}
}
