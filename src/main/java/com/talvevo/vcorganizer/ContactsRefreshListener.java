/*
 * Click handler that triggers the contacts fragment's default refresh.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsRefreshListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsRefreshListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.refreshDefault();
	}
}
