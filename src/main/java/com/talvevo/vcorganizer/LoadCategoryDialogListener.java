/*
 * On the positive button, shows a horizontal loading progress dialog on the pad and starts a
 * ContactBuildThread that reports to the pad's message handler.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class LoadCategoryDialogListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;
	/**
	 * Passed unchanged to the build thread.
	 */
	final boolean refresh;

	LoadCategoryDialogListener(VCContactpad contactpad, boolean b) {
		pad = contactpad;
		refresh = b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		// Stored in the pad's progressDialog field, replacing any earlier dialog there.
		pad.progressDialog = new ProgressDialog(pad);
		pad.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pad.progressDialog.setMessage(pad.getString(R.string.loading) + "...");
		pad.progressDialog.show();

		new ContactBuildThread(pad, pad.messageHandler, refresh).start();
	}
}
