/*
 * Click handler for the secondary action. It opens category selection in the adapter for the
 * current view mode, tree or list, and ignores any error.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactsSecondaryActionListener implements View.OnClickListener {
	final TitlesFragmentContacts contacts;

	ContactsSecondaryActionListener(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void onClick(View view) {
		try
		{
			if(contacts.isTreeMode())
			{
				contacts.treeAdapter.showSelectCategoriesDialog();
			}
			else
			{
				contacts.listAdapter.showCategorySelector();
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
