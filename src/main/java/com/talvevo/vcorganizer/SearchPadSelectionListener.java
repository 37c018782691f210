/*
 * Ignores single selections and passes the end index of a range selection to handleMenuAction.
 */
package com.talvevo.vcorganizer;

class SearchPadSelectionListener implements OnItemActionListener {
	final VCSearchpad searchpad;
	SearchPadSelectionListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	public void onItemSelected(int index) {
	}
	public void onItemRangeSelected(int start, int end) {
		searchpad.handleMenuAction(end);
	}
}
