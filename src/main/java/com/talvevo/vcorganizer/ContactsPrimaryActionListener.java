/*
 * Click handler for the primary action. It asks the adapter for the current view mode, tree or
 * list, to confirm a delete, and ignores any error.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsPrimaryActionListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsPrimaryActionListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			if(contacts.isTreeMode())
			{
				contacts.treeAdapter.confirmDelete();
			}
			else
			{
				contacts.listAdapter.confirmDeleteSelected();
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
