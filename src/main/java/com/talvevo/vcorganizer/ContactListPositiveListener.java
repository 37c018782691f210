package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListPositiveListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListPositiveListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button deletes, passing true, where the negative listener passes
		// false.
		case DialogInterface.BUTTON_POSITIVE:
			adapter.updateFavorites(true);
			break;
		}
	}
}
