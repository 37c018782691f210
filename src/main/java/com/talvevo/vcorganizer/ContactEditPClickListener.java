/*
 * Click handler that opens the contact editor's categorize screen through edit.openCategorize.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditPClickListener implements View.OnClickListener {
	final ContactEdit edit;

	ContactEditPClickListener(ContactEdit host) {
		edit = host;
	}

	@Override
	public void onClick(View v) {
		edit.openCategorize();
	}
}
