/*
 * Runs the action picked in the dialog that showActionMenu builds. The clicked position indexes
 * the id list built alongside the labels, and each id starts one adapter operation: select all,
 * clear selection, leave multi-select, delete, categorize, clear categories or enter multi-select.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class NoteCategoryActionMenuListener implements DialogInterface.OnClickListener {

	/**
	 * Each entry holds the Integer action id for the label at the same position, so it is cast
	 * back to Integer.
	 */
	final ArrayList choices;
	final NoteCategoryListAdapter owner;

	NoteCategoryActionMenuListener(NoteCategoryListAdapter _owner, ArrayList _choices) {
		this.owner = _owner;
		this.choices = _choices;

	}

	public void onClick(DialogInterface dialog, int which) {
		// The menu is closed first, so the confirm and picker dialogs that follow open on their
		// own.
		dialog.dismiss();

		if (((Integer) choices.get(which)).intValue() == 0) {
			owner.enterInvertMode();
			owner.notifyDataSetChanged();
		}
		if (((Integer) choices.get(which)).intValue() == 1) {
			owner.clearSelection();
			owner.notifyDataSetChanged();

		}
		if (((Integer) choices.get(which)).intValue() == 2) {
			owner.exitMultiSelect(true);
		}
		if (((Integer) choices.get(which)).intValue() == 10) {
			owner.confirmDelete();
		}
		if (((Integer) choices.get(which)).intValue() == 20) {
			// The adapter's flag is set directly, and then the host shows its context menu.
			owner.selectMode = true;
			if (owner.isActivityMode) {
				((MainTabActivity) owner.activity).enableMultiSelect();
			} else {
				owner.notepad.showContextMenu();
			}
			Toast
					.makeText(owner.appContext,
							owner.appContext.getString(R.string.multi_select_on),
							Toast.LENGTH_SHORT).show();
		}

		if (((Integer) choices.get(which)).intValue() == 11) {
			// This call refreshes selectedIdList, so a selection made by inversion is counted as
			// real ids.
			owner.loadSelectedRowIds();
			// With exactly one note, it is edited directly and multi-select ends without a toast.
			// With none or several notes, the category picker opens.
			if (owner.selectedIdList.size() == 1) {
				
				if (owner.isActivityMode) {
					((MainTabActivity)owner.activity).editItemCategories(owner.selectedIdList
							.get(0).longValue(), "notes");
				} else {
					owner.notepad
							.performNoteAction(owner.selectedIdList.get(0)
									.longValue());

				}
				owner.exitMultiSelect(false);
			} else {
				owner.showCategoryPicker();
			}

		}
		if (((Integer) choices.get(which)).intValue() == 14) {
			owner.showClearCategoriesDialog();
		}

	}
}
