package com.talvevo.vcorganizer;

import android.view.View;

class ContactsMenuMoreListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsMenuMoreListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			// Opens the more menu of the adapter for the current view mode. Errors are ignored.
			if(contacts.isTreeMode())
			{
				contacts.treeAdapter.showActionMenu();
			}
			else
			{
				contacts.listAdapter.showContextMenu();
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
