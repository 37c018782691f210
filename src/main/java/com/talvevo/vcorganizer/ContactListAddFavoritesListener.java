package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListAddFavoritesListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListAddFavoritesListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button adds the selection to favorites, passing true, where the
		// remove listener passes false.
		case DialogInterface.BUTTON_POSITIVE:
			adapter.updateFavorites(true);
			break;
		}
	}
}
