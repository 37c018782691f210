/*
 * Turns the Enter key in the search box into a query. A query is scheduled on key-down only, but
 * Enter is consumed on both down and up.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class ContactsEnterKeyListener implements View.OnKeyListener {
	final TitlesFragmentContacts contacts;

	ContactsEnterKeyListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent pressEvent) {
		if (keyCode == (KeyEvent.KEYCODE_ENTER)) {
			if (pressEvent.getAction() == KeyEvent.ACTION_DOWN)
				contacts.scheduleQuery(true);
			// Returning true stops any further Enter handling by the view; other keys return false
			// and pass through.
			return true;
		} else
			return false;
	}
}
