/*
 * Button handler that opens the start-date picker, but only while the eventpad is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PrimaryOptionClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	PrimaryOptionClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(View v) {
		if (!eventpad.isEditable)
			return;
		eventpad.pickStartDate();
	}
}
