package com.talvevo.vcorganizer;

import android.view.View;

class ContactsTagListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsTagListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			// Turns tag mode on in the adapter for the current view mode. Errors are ignored.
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
