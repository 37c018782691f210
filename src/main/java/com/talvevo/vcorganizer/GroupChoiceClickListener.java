/*
 * Dialog choice handler that shows the chosen entry of the eventpad's attachmentItems in
 * groupView, putting its rowId in the tag and its display name in the text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class GroupChoiceClickListener implements DialogInterface.OnClickListener {
	final VCEventpad eventpad;
	GroupChoiceClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The index from the dialog is used directly on attachmentItems, so the dialog's items
			// must be in the same order as that list.
			eventpad.groupView.setTag(eventpad.attachmentItems.get(which).rowId);
			eventpad.groupView.setText(eventpad.attachmentItems.get(which).getDisplayName(eventpad.dbHelper, true));
		} catch (Exception e) {
			// If the lookup fails, for example because the index is out of range, the view falls
			// back to tag -1L and the primary-group title.
			eventpad.groupView.setTag(-1L);
			eventpad.groupView.setText(eventpad.getString(R.string.title_primary_group));
		}
	}
}
