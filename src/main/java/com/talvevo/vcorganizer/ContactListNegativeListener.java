package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListNegativeListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListNegativeListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Also reacts to the positive button, but passes false to deleteRows.
		case DialogInterface.BUTTON_POSITIVE:
			adapter.updateFavorites(false);
			break;
		}
	}
}
