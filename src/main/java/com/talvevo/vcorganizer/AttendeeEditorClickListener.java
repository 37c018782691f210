/*
 * Button handler that passes every click straight to the eventpad's openAttendeeEditor, with no
 * editability check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AttendeeEditorClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	AttendeeEditorClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	
	@Override
	public void onClick(View v) {
		eventpad.openAttendeeEditor();
	}

}
