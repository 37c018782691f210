/*
 * On the positive button, passes an empty category string with the second argument true, where the
 * set-categories listener passes false; other buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListClearListener implements DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListClearListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		case DialogInterface.BUTTON_POSITIVE:
			adapter.setItemCategories("", true);
			break;
		}
	}
}
