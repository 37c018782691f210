package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListRemoveFavoritesListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListRemoveFavoritesListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button removes the selection from favorites, passing false to updateFavorites.
		case DialogInterface.BUTTON_POSITIVE:
			adapter.updateFavorites(false);
			break;
		}
	}
}
