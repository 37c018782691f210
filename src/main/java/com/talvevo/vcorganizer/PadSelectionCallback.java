/*
 * Passes the second value of a range selection to the pad as a menu action. Single-item selections
 * are ignored.
 */
package com.talvevo.vcorganizer;

class PadSelectionCallback implements EditNoteValueCallback {
	final VCContactpad pad;

	PadSelectionCallback(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onItemSelected(int i) {

	}

	@Override
	public void onItemRangeSelected(int i, int i1) {
		pad.onMenuAction(i1);
	}
}
