/*
 * Click handler that hides the soft keyboard for the contacts fragment's activity.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsHideKeyboardListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsHideKeyboardListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		AppUtils.hideKeyboard(contacts.getActivity());
	}
}
