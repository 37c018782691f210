/*
 * Clears the contacts search. It always leaves search mode, and only when the search box holds
 * text does it empty the box and request a delayed refresh.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsClearSearchListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsClearSearchListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		contacts.setSearchMode(false, false);

		try {
			String text = "";
			// compareTo returns 0 only for an equal string, so a box that is already empty causes
			// no refresh.
			int compareResult = text.compareTo(contacts.searchEdit.getText().toString());
			if (compareResult != 0) {
				contacts.searchEdit.setText(text);
				contacts.refreshWithDelay();
			}
		} catch (Exception e) {

		}
	}
}
