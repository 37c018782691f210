/*
 * Handles the list menu dialog: item 0 creates a list, 1 renames the current list and 2 asks
 * before deleting it.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MenuOptionClickListener implements DialogInterface.OnClickListener {
	final VCTaskpad taskpad;

	MenuOptionClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (which == 0) {
				taskpad.showCreateListDialog();
			}

			if (which == 1) {
				taskpad.showRenameListDialog();
			}

			if (which == 2) {
				taskpad.confirmDeleteTaskList();
			}

			// Skipped when the chosen action throws, since the catch swallows the error.
			dialog.dismiss();

		} catch (Exception err) {
		}

	}
}
