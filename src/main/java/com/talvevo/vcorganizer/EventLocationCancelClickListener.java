/*
 * Dialog click handler for the event screen; onClick ignores both the dialog and the button index.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventLocationCancelClickListener implements DialogInterface.OnClickListener {
	final VCEventpad eventpad;
	EventLocationCancelClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
