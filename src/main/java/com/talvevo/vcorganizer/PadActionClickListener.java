/*
 * Enters search mode, except when searchMode is already 1; then a click schedules a search
 * instead. Exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PadActionClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadActionClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			if (pad.searchMode == 1) {
				pad.scheduleSearch(true);
				return;
			}
			pad.enterSearchMode(true);
		}
		catch(Exception e) {
		}
	}
}
