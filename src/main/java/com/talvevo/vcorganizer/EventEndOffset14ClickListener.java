/*
 * On a click, passes offset 14 to the event pad's applyEndOffset, and does nothing while the pad
 * is not editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEndOffset14ClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventEndOffset14ClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.applyEndOffset(14);
	}
}
