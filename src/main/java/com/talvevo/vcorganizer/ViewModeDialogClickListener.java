/*
 * Refills the pad for the chosen view mode. Item 0 passes false to fillData and any other item
 * passes true. Errors are swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ViewModeDialogClickListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;

	ViewModeDialogClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		try {
			pad.fillData(i != 0);
		} catch (Exception e) {
		}
	}
}
