/*
 * Runs the action picked from the adapter's row action menu, finding the action code for the
 * clicked position in the list built alongside the menu labels.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class MenuClickListener implements DialogInterface.OnClickListener {
	

	final NoteListAdapter owner;
	final ArrayList actionCodes;

	MenuClickListener(NoteListAdapter owner,ArrayList actionCodes) {
		this.owner=owner;
		
		this.actionCodes=actionCodes;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// actionCodes runs parallel to the menu labels, so position which picks the code; with
		// labels select all, clear all, cancel and delete, which 3 gives menuDelete.
		if ((Integer) (actionCodes.get(which)) == this.owner.menuSelectAll) {
			owner.selectAll();
			owner.notifyDataSetChanged();
		}

		if ((Integer) (actionCodes.get(which)) == this.owner.menuClearAll) {
			owner.clearSelection();
			owner.notifyDataSetChanged();
		}

		if ((Integer) (actionCodes.get(which)) == this.owner.menuMultiSelectCancel) {
			this.owner.exitMultiSelect(true);

		}

		if ((Integer) (actionCodes.get(which)) == this.owner.menuDelete) {
			owner.confirmDelete();

		}

		if ((Integer) (actionCodes.get(which)) == this.owner.menuMultiSelectMode) {
			// Entering multi-select shows the host's context menu, on either the main tab activity
			// or the diary pad.
			this.owner.multiSelectMode = true;

			if(this.owner.inMainTab){
				((MainTabActivity) this.owner.activity).showContextMenu();
			}else
				this.owner.diaryPad.showContextMenu();

			Toast.makeText(this.owner.context, this.owner.context.getString(R.string.multi_select_on),
					Toast.LENGTH_SHORT).show();
		}

	}

}
