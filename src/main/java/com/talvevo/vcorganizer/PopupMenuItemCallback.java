package com.talvevo.vcorganizer;

/**
 * Receives the item chosen in a PopupMenu: its position and its action id.
 */
public interface PopupMenuItemCallback {
	public void onItemAction(PopupMenu menu, int position, int actionId);
}
