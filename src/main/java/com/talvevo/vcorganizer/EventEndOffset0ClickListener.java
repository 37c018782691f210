/*
 * On a click, passes offset 0 to the event pad's applyEndOffset, but only while the pad is
 * editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEndOffset0ClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventEndOffset0ClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.applyEndOffset(0);
	}
}
