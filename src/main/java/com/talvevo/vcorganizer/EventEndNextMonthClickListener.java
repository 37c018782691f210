/*
 * Click handler that forwards to applyEndOffset on the host event screen, but only while that
 * screen's isEditable flag is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEndNextMonthClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventEndNextMonthClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		// Passes -1, unlike the 0, 1, 7 and 14 siblings.
		if (eventpad.isEditable)
			eventpad.applyEndOffset(-1);
	}
}
