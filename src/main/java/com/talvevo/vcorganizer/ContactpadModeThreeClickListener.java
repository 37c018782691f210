package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that switches the contactpad to tab mode 3 through setupTabs.
 */
class ContactpadModeThreeClickListener implements View.OnClickListener {
	final VCContactpad contactpad;

	ContactpadModeThreeClickListener(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void onClick(View v) {
		contactpad.setupTabs(3);
	}
}
