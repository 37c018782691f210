/*
 * Opens the event pad's time zone picker with false, where the start-zone listener passes true.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEndTimeZoneClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventEndTimeZoneClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View view) {
		eventpad.showTimeZonePicker(false);
	}
}
