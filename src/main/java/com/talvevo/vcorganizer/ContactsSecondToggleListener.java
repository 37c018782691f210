/*
 * Click handler for the favorite toggle. The new state is the inverse of the stored setting read
 * from the fragment's database, so repeated clicks alternate that setting.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsSecondToggleListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsSecondToggleListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		// Flips the list's favorite filter through updateStarState, then re-queries.
		contacts.updateStarState(!AppSettings
				.isFavoriteFilterOn(contacts.database));
		contacts.startQuery(true);
	}
}
