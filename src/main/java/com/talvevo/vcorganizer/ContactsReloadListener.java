package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click handler that opens the contacts index dialog.
 */
class ContactsReloadListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsReloadListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.showIndexDialog();
	}
}
