/*
 * Yes/no handler for the clear-categories question. Yes calls setItemCategories with an empty id
 * string and createNew true. Any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteCategoryClearCategoriesConfirmListener implements DialogInterface.OnClickListener {

	final NoteCategoryListAdapter owner;
	NoteCategoryClearCategoriesConfirmListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			owner.setItemCategories("", true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
