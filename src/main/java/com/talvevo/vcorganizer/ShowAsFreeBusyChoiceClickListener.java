/*
 * Dialog choice handler: the chosen index selects a label and a tag from two arrays that must line
 * up. The label goes into showAsView's text, and the tag goes into both showAsView's tag and
 * eventData2.showAs. It then calls updateShowAs and dismisses the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ShowAsFreeBusyChoiceClickListener implements DialogInterface.OnClickListener {
final CharSequence[] labels;
final String[] tags;
final VCEventpad eventpad;
ShowAsFreeBusyChoiceClickListener(VCEventpad eventpad, CharSequence[] labels, String[] tags){
	this.eventpad = eventpad;
	this.labels = labels;
	this.tags = tags;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The flags are set first, so if a later step throws, the event stays marked modified
			// even though the choice may have been applied only in part.
			eventpad.isModified = true;
			eventpad.isEventModified = true;
			eventpad.showAsView.setText(labels[which]);
			eventpad.showAsView.setTag(tags[which]);
			eventpad.eventData2.showAs = tags[which];
			eventpad.updateShowAs();
			// If any earlier step throws, the dialog is not dismissed, because the exception is
			// ignored.
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
