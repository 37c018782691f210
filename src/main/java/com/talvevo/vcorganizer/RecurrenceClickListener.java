/*
 * Button handler that passes every click straight to the eventpad's editRecurrence, with no
 * editability check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceClickListener implements View.OnClickListener {
final VCEventpad eventpad;
RecurrenceClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.editRecurrence();
	}
}
