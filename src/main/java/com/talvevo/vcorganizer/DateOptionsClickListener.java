/*
 * Button handler that opens the start-date picker on every click, without checking isEditable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DateOptionsClickListener implements View.OnClickListener {
final VCEventpad eventpad;
DateOptionsClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.pickStartDate();
	}
}
