/*
 * Opens the event pad's time zone picker with true, where the end-zone listener passes false.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventStartTimeZoneClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventStartTimeZoneClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.showTimeZonePicker(true);
	}
}
