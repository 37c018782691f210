/*
 * Button handler that sets the eventpad's importance to "olImportanceHigh", but only while the
 * eventpad is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ImportanceHighClickListener implements View.OnClickListener {
final VCEventpad eventpad;
ImportanceHighClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.setImportance("olImportanceHigh");
	}
}
