/*
 * Search button handler. When searchMode is already 1 it schedules a query; otherwise it only
 * switches search mode on.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsSearchListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsSearchListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		if (contacts.searchMode == 1)
			contacts.scheduleQuery(true);
		else
			contacts.setSearchMode(true, true);
	}
}
