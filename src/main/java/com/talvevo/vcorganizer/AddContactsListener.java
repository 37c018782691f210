/*
 * Merges the contacts picked in the action's contact adapter into its contact list when the dialog
 * button is pressed, and adds a visible row for each contact it adds.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.Map;

class AddContactsListener  implements DialogInterface.OnClickListener {
	final QTextAction action;
	AddContactsListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		try {
			// An entry is skipped when an existing item's accountType equals its key, so pressing
			// the button twice adds no duplicates; any failure is only logged.
			for (Map.Entry<String,AccountInfo> entry : action.contactAdapter.selectedContacts.entrySet()) {
				boolean found = false;
				for (int i = 0; i < action.contactItems.size(); i++) {
					if (AppUtils.isEqualNullSafe(entry.getKey(), action.contactItems.get(i).accountType)) {
						found = true;
						break;
					}
				}
				if (!found) {
					action.contactItems.add(entry.getValue());
					action.addContactRow(entry.getValue().accountName, entry.getValue().accountType, true);
				}
			}
		}
		catch(Exception ex)
		{
			Logger.log("Add Contact Error:"+ex.getMessage());
		}
	}

}
