/*
 * Dialog button handler with an empty onClick: pressing it changes nothing on the event screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventFolderCancelClickListener implements DialogInterface.OnClickListener {
final VCEventpad eventpad;
EventFolderCancelClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
