/*
 * While the eventpad is editable, marks the event modified and then opens the end-date picker or
 * the end-time picker, depending on endDateView's tag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SecondaryTagClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	SecondaryTagClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(View v) {
		if (!eventpad.isEditable)
			return;
		// The flags are set before any picker opens, so they stay set even if the user dismisses
		// the picker without choosing.
		eventpad.isModified = true;
		eventpad.isEventModified = true;

		String tag = (String) eventpad.endDateView.getTag();
		if (tag == null || tag == "")
			eventpad.pickEndDate();
		else
			eventpad.pickEndTime();
	}
}
