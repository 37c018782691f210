/*
 * Handles a tap in the index dialog. The tapped row is mapped to a list position through the index
 * adapter, the contacts list scrolls there, and the dialog closes.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class ContactsItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final TitlesFragmentContacts contacts;
	final ContactIndexAdapter adapter;

	ContactsItemClickListener(TitlesFragmentContacts contacts,
			ContactIndexAdapter adapter) {
		super();
		this.contacts = contacts;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView aAdapter, View view, int position,
			long id) {

		try {
			position = adapter.getIndexPosition(position);
			contacts.listView.setSelection(position);
			contacts.indexDialog.dismiss();
			// Cancels the pending searchWatcher run and hides the overlay, marking it not showing
			// so the next scroll shows it again.
			contacts.uiHandler.removeCallbacks(contacts.searchWatcher);
			contacts.overlayText.setVisibility(View.INVISIBLE);
			contacts.overlayShowing = false;
		} catch (Exception e) {

		}
	}
}
