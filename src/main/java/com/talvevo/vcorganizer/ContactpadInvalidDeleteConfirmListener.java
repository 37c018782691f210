/*
 * Handles the contacts pad's delete prompt: only the positive button starts the loading progress,
 * and any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactpadInvalidDeleteConfirmListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;

	ContactpadInvalidDeleteConfirmListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}

		pad.showLoadingProgress();
	}
}
