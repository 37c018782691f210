/*
 * Dialog button handler that keeps a VCEventpad reference, but whose click method changes nothing
 * on it or on the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventShowAsCancelClickListener implements DialogInterface.OnClickListener {
final VCEventpad eventpad;
EventShowAsCancelClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
