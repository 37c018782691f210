/*
 * Runs the action picked from the contact list menu. values maps each dialog position to an action
 * code, so item 2 with values [0, 1, 10] gives code 10, confirm delete.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class ContactListMenuClickListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;
	final ArrayList values;

	ContactListMenuClickListener(ContactExpandableAdapter host,
			ArrayList values) {
		adapter = host;
		this.values = values;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int item) {
		dialogInterface.dismiss();
		// Each code is checked on its own; a code with no branch does nothing, and a non-Integer
		// entry throws.
		if ((Integer) values.get(item) == 0) {
			adapter.selectAll();
			adapter.notifyDataSetChanged();
		}
		if ((Integer) values.get(item) == 1) {
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
		}
		if ((Integer) values.get(item) == 2) {
			adapter.exitMultiSelect(true);
		}
		if ((Integer) values.get(item) == 10) {
			adapter.confirmDelete();
		}
		if ((Integer) values.get(item) == 16) {
			adapter.confirmAddFavorites();
		}
		if ((Integer) values.get(item) == 17) {
			adapter.confirmRemoveFavorites();
		}
		if ((Integer) values.get(item) == 15) {
			adapter.viewSelectedContact();
		}
		if ((Integer) values.get(item) == 13) {
			adapter.editSelectedContact();
		}
		if ((Integer) values.get(item) == 20) {
			// Code 20 turns multi-select on: the tab host enters its own multi-select mode, and
			// the phone host shows its context menu.
			adapter.multiSelectMode = true;
			if (adapter.hostIsTab)
				((MainTabActivity) adapter.activity).enterMultiSelect();
			else
				adapter.contactPad.showContextMenu();
			Toast.makeText(adapter.hostContext,
					adapter.hostContext.getString(R.string.multi_select_on),
					Toast.LENGTH_SHORT).show();
		}
		if ((Integer) values.get(item) == 11) {
			adapter.collectSelectedIds();
			// With exactly one selected contact, the tab host opens categorize for it and the
			// phone host calls exportContact; zero or several selected contacts show the category
			// picker instead.
			if (adapter.rowIds.size() == 1) {
				if (adapter.hostIsTab)
					((MainTabActivity) adapter.activity).openCategorize(
							adapter.rowIds.get(0), "contacts");
				else
					adapter.contactPad
							.exportContact(adapter.rowIds.get(0));
				adapter.exitMultiSelect(false);
			} else
				adapter.showSelectCategoriesDialog();
		}
		if ((Integer) values.get(item) == 14) {
			adapter.confirmClearCategories();
		}
	}
}
