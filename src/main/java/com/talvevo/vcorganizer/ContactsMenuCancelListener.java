package com.talvevo.vcorganizer;

import android.view.View;

class ContactsMenuCancelListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsMenuCancelListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			// Leaves multi-select in the adapter for the current view mode. Errors are ignored.
			if(contacts.isTreeMode())
			{
				contacts.treeAdapter.exitMultiSelect(false);
			}
			else
			{
				contacts.listAdapter.exitMultiSelect(false);
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
