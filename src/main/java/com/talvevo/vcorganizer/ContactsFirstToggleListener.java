/*
 * Click handler for the flag toggle. The new state is the inverse of the stored setting read from
 * the fragment's database, not of the view, so each click alternates that setting.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsFirstToggleListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsFirstToggleListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
			// Flips the list's flag filter through updateFlagState, then re-queries.
			contacts.updateFlagState(!AppSettings
					.isFlagFilterOn(contacts.database));
			contacts.startQuery(true);
	}
}
