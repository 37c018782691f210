package com.talvevo.vcorganizer;

import android.view.View;

class PrivateOnClickListener implements View.OnClickListener {
final VCEventpad eventpad;
PrivateOnClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		// Opens the time zone picker with true, not a privacy change.
		eventpad.showTimeZonePicker(true);
	}
}
