package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that switches the contactpad to tab mode 1 through setupTabs.
 */
class ContactpadModeOneClickListener implements View.OnClickListener {
	final VCContactpad contactpad;

	ContactpadModeOneClickListener(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void onClick(View v) {
		contactpad.setupTabs(1);
	}
}
