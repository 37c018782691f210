/*
 * Dialog click listener holding a contactpad; onClick ignores which button was pressed and does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactpadDialogClickListener implements DialogInterface.OnClickListener {
	final VCContactpad contactpad;

	ContactpadDialogClickListener(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
