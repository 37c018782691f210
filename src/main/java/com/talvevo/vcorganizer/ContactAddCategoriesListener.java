/*
 * On any dialog button, joins the categories selected in the shared SelectCategoriesAdapter, shows
 * that string as a short toast, and passes it to the owner's setItemCategories with false only
 * when it is non-empty.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class ContactAddCategoriesListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	final SelectCategoriesAdapter shareSource;
	
	ContactAddCategoriesListener(ContactListAdapter aowner, SelectCategoriesAdapter ashareSource) {
		owner  	   = aowner;
		shareSource = ashareSource;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try{
			String strSelectedCategories = shareSource.joinSelected();
			
			Toast.makeText(owner.context, strSelectedCategories, Toast.LENGTH_SHORT).show();
			//add all selected categories to all selected contacts
			if(AppUtils.isNullOrEmpty(strSelectedCategories) == false)
			{
				owner.setItemCategories(strSelectedCategories, false);
			}
		}
		catch(Exception ex)
		{
			// Any exception from joining, toasting or categorizing is only logged, so the click
			// handler itself never throws.
			Logger.log("Send to Friend Error:" + ex.getMessage());
		}
	}

}
