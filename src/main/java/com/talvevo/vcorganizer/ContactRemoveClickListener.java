/*
 * Removes one contact from the action when its remove control is tapped: first the item whose
 * accountType equals the key, then the row view tagged with the same key.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactRemoveClickListener implements View.OnClickListener {
	final QTextAction action;
	final String contactKey;
	ContactRemoveClickListener(QTextAction action, String cKey) {
		this.action = action;
		contactKey = cKey;
	}

	public void onClick(View v) {
		try {
			// Each loop stops at its first match, so a removal never shifts an index the loop has
			// yet to visit.
			for (int i = 0; i < action.contactItems.size(); i++) {
				if (AppUtils.isEqualNullSafe(contactKey, action.contactItems.get(i).accountType)){
					action.contactItems.remove(i);
					break;
				}
			}

			for (int i = 0; i < action.contactsLayout.getChildCount(); i++) {
				if (AppUtils.isEqualNullSafe(contactKey, (String)action.contactsLayout.getChildAt(i).getTag())){
					action.contactsLayout.removeViewAt(i);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			Logger.log("Delete Contact Error:"+ex.getMessage());
		}

	}
}
