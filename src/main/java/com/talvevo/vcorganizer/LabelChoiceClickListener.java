/*
 * Dialog choice handler that copies the chosen label into the eventpad's location field.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class LabelChoiceClickListener implements DialogInterface.OnClickListener {
final VCEventpad eventpad;
	final CharSequence[] labels;
	LabelChoiceClickListener(VCEventpad eventpad, CharSequence[] labels){
		this.eventpad = eventpad;
		this.labels = labels;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// An index outside labels throws, and the exception is ignored, so the field keeps its
			// old text.
			eventpad.locationEdit.setText(labels[which]);
		} catch (Exception e) {
		}
	}
}
