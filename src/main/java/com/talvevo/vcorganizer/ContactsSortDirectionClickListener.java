/*
 * Click handler that toggles the contacts fragment's sort direction.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsSortDirectionClickListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsSortDirectionClickListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.toggleSortDirection();
	}
}
