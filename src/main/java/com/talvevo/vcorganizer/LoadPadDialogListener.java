/*
 * On the positive button, shows a horizontal loading progress dialog on the pad and starts a
 * ContactImportThread that reports to the pad's message handler.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class LoadPadDialogListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;

	LoadPadDialogListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		pad.progressDialog = new ProgressDialog(pad);
		pad.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pad.progressDialog.setMessage(pad.getString(R.string.loading) + "...");
		pad.progressDialog.show();

		// The thread starts only after the dialog has been shown.
		new ContactImportThread(pad, pad.messageHandler).start();
	}
}
