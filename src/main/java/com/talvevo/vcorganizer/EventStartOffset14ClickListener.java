/*
 * Button handler that calls setStartDateOffset(14) on the eventpad, but only while the eventpad is
 * editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventStartOffset14ClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventStartOffset14ClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.setStartDateOffset(14);
	}
}
