package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final VCContactdetail detail;

	ConfirmDialogClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Any button other than BUTTON_POSITIVE leaves the contact unsaved.
		if (id != DialogInterface.BUTTON_POSITIVE)
			return;

		detail.executeSave();
	}
}
