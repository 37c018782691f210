package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click handler that reverses the contacts sort direction.
 */
class ContactsRefreshListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsRefreshListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.toggleSortDirection();
	}
}
