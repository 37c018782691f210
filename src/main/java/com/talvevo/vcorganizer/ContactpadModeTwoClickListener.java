package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that switches the contactpad to tab mode 2 through setupTabs.
 */
class ContactpadModeTwoClickListener implements View.OnClickListener {
	final VCContactpad contactpad;

	ContactpadModeTwoClickListener(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	public void onClick(View v) {
		contactpad.setupTabs(2);
	}
}
