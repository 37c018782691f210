/*
 * Button handler that passes every click straight to the eventpad's openContactPicker, with no
 * editability check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactPickerClickListener implements View.OnClickListener {
final VCEventpad eventpad;
ContactPickerClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.openContactPicker();
	}
}
