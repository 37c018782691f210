/*
 * Handles a long press on an attachment row by showing the eventpad's file menu for the entry at
 * that position.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final VCEventpad eventpad;
	ListItemLongClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
		try {
			// The entry is read from attachmentHandler.attachedFiles, not from the list adapter,
			// so both must list the same items in the same order.
			AttachEntity attachmentItem = eventpad.attachmentHandler.attachedFiles.get(position);
    		eventpad.showFileItemMenu(row, attachmentItem, position);
		} catch (Exception e) {
		     Logger.log("setOnItemLongClickListener Error:" + e.getMessage());
		}
		// Returns true in every case, including after an error, so the long press is always
		// reported as handled.
		return true;
	}
	
}
