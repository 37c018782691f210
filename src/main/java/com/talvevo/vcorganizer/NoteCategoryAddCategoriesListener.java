/*
 * OK-button handler for the category picker. It joins the checked categories, shows the result in
 * a toast and applies it to the selected notes with createNew set to false.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class NoteCategoryAddCategoriesListener implements DialogInterface.OnClickListener {

	final SelectCategoriesAdapter action;
	final NoteCategoryListAdapter owner;

	NoteCategoryAddCategoriesListener(NoteCategoryListAdapter _owner,
			SelectCategoriesAdapter _action) {
		this.owner = _owner;
		this.action = _action;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {

			String strCats = action.joinSelected();
			Toast.makeText(owner.appContext, strCats,
					Toast.LENGTH_SHORT).show();
			// An empty selection leaves the notes unchanged, and the toast is still shown.
			if (!AppUtils.isNullOrEmpty(strCats)) {
				owner.setItemCategories(strCats, false);
			}

		} catch (Exception e) {
			Logger.log("Send to Friend Error:" + e.getMessage());

		}
	}
}
