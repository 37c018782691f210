package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final VCContactdetail detail;

	ConfirmDialogClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves the contact unsaved.
		if (id != -1)
			return;

		detail.executeSave();
	}
}
