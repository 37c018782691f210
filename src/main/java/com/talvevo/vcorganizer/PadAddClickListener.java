/*
 * A click on the add button makes the contact pad create a new contact.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PadAddClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadAddClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		pad.createContact();
	}
}
