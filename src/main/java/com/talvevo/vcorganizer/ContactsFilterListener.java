/*
 * Click handler that opens the contacts fragment's filter action.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsFilterListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsFilterListener(TitlesFragmentContacts aFragment) {
		super();
		contacts = aFragment;
	}

	@Override
	public void onClick(View view) {
		contacts.openFilterAction();
	}
}
