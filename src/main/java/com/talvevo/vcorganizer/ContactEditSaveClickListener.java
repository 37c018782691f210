/*
 * Save click calls trySave only when the contact was modified; otherwise it closes the editor and
 * applies the slide transition.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditSaveClickListener implements View.OnClickListener {
	final ContactEdit editText;

	ContactEditSaveClickListener(ContactEdit host) {
		editText = host;
	}

	@Override
	public void onClick(View v) {
		if (editText.modified) {
			Logger.log("Key Save Task");
			editText.trySave();
		} else {
			editText.finish();
			editText.applySlideTransition();
		}
	}
}
