/*
 * Rebuilds the pad's action menu each time the refresh callback fires.
 */
package com.talvevo.vcorganizer;

class PadRefreshCallback implements EditNoteRefreshCallback {
	final VCContactpad pad;

	PadRefreshCallback(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onRefresh() {
		pad.buildActionMenu();
	}
}
