/*
 * Dialog button handler that keeps a VCEventpad reference, but whose click method changes nothing
 * on the eventpad or on the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventShowAsNoOutOfOfficeCancelClickListener implements DialogInterface.OnClickListener {
final VCEventpad eventpad;
EventShowAsNoOutOfOfficeCancelClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
