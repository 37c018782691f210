/*
 * Opens the reminder dialog on the event pad, but only while the pad is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ReminderClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	ReminderClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.showReminderDialog();
	}
}
