/*
 * Click handler that opens the contacts index dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsIndexButtonListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsIndexButtonListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.showIndexDialog();
	}
}
