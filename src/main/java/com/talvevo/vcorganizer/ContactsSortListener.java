/*
 * Click handler that opens the contacts fragment's sort action.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsSortListener implements View.OnClickListener {

	final TitlesFragmentContacts contacts;

	ContactsSortListener(TitlesFragmentContacts aFragment) {
		super();
		contacts = aFragment;
	}

	@Override
	public void onClick(View view) {
		contacts.openSortAction();
	}
}
