package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Maps the picked list position to its label and dispatches the label text as a contact action.
 */
class ContactpadItemClickListener implements DialogInterface.OnClickListener {
	final VCContactpad contactpad;
	final CharSequence[] sequences;

	ContactpadItemClickListener(VCContactpad contactpad, CharSequence[] sequences) {
		this.contactpad = contactpad;
		this.sequences = sequences;
	}

	public void onClick(DialogInterface dialog, int item) {
		// A position outside sequences or a failed dispatch is caught and logged here, and the
		// click then does nothing.
		try {
			contactpad.finishWithName(sequences[item].toString());
		} catch (Exception e) {
			Log.e("ContactpadItemClickListener", "Contact action dispatch failed for item " + item, e);
		}
	}
}
