/*
 * Button handler that opens the eventpad's show-as dialog, but only while the eventpad is
 * editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowAsClickListener implements View.OnClickListener {
	final VCEventpad eventpad;
	ShowAsClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(View v) {
		if (!eventpad.isEditable)
			return;
		eventpad.showShowAsDialog();
	}
	
}
