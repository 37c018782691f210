/*
 * Acts on the positive button only, starting an account sync with a null name; other buttons do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ReloadConfirmListener implements DialogInterface.OnClickListener {
	final VCTaskpad taskpad;

	ReloadConfirmListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		taskpad.syncAccountByName(null);
	}
}
