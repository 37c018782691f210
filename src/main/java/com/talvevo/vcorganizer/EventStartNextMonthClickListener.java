/*
 * Click handler that changes the start date of an editable event through
 * VCEventpad.setStartDateOffset, using its own offset; clicks on read-only events do nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventStartNextMonthClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventStartNextMonthClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		// Passes -1, unlike the 0, 1, 7 and 14 siblings.
		if (eventpad.isEditable)
			eventpad.setStartDateOffset(-1);
	}
}
