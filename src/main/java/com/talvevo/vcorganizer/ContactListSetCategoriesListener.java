/*
 * Applies the categories picked in the SelectCategoriesAdapter to the selected contacts.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class ContactListSetCategoriesListener implements DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;
	final SelectCategoriesAdapter friendMessage;

	ContactListSetCategoriesListener(ContactExpandableAdapter host,
			SelectCategoriesAdapter friendMsg) {
		adapter = host;
		friendMessage = friendMsg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String sel_cats = friendMessage.joinSelected();
			// The joined string is shown as a toast even when empty. Only a non-empty string
			// reaches setItemCategories, with false as its second argument, so an empty pick
			// changes nothing.
			Toast.makeText(adapter.hostContext, sel_cats,
					Toast.LENGTH_SHORT).show();
			if (!AppUtils.isNullOrEmpty(sel_cats))
				adapter.setItemCategories(sel_cats, false);
		} catch (Exception e) {
			Logger.log("Send to Friend Error:" + e.getMessage());
		}
	}

}
