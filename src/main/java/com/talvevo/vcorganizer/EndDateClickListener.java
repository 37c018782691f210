/*
 * Button handler that opens the end-date picker, but only while the eventpad is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EndDateClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	EndDateClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(View v) {
		if (!eventpad.isEditable)
			return;
		eventpad.pickEndDate();
	}
}
