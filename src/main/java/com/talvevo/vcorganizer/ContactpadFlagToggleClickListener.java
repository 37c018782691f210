/*
 * Flips the contact's flag: reads the current value through the pad's database helper, sets the
 * opposite, then reloads the pad.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactpadFlagToggleClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactpadFlagToggleClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		pad.setFlagButton(!NetworkUtils.isContactFlag(pad.dbHelper));
		pad.reloadData();
	}
}
