package com.talvevo.vcorganizer;

import android.view.View;

class ContactsUndoListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsUndoListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			// Undo goes to the adapter for the current view mode. Errors are ignored.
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
