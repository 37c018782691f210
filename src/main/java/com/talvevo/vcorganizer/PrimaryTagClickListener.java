/*
 * While the eventpad is editable, marks the event modified and then opens the start-date picker or
 * the start-time picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PrimaryTagClickListener implements View.OnClickListener {
final VCEventpad eventpad;
PrimaryTagClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (!eventpad.isEditable)
			return;
		eventpad.isModified = true;
		eventpad.isEventModified = true;

		// An empty or missing tag on startDateView leads to the date picker; any other tag leads
		// to the time picker. A tag that is not a String throws here, and nothing catches it.
		String tag = (String) eventpad.startDateView.getTag();
		if (tag == null || tag.isEmpty())
			eventpad.pickStartDate();
		else
			eventpad.pickStartTime();
	}
}
