package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that switches the contactpad to tab mode 0 through setupTabs.
 */
class ContactpadModeClickListener implements View.OnClickListener {
	final VCContactpad contactpad;

	ContactpadModeClickListener(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void onClick(View v) {
		contactpad.setupTabs(0);
	}
}
