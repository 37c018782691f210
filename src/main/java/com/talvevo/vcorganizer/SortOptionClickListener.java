/*
 * Writes the chosen item string through updateTaskField for "tasks" and selectedRowId, reloads
 * tasks and dismisses the dialog. On any failure it logs the error, shows a short failure toast
 * and still dismisses.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class SortOptionClickListener implements DialogInterface.OnClickListener {
	final VCTaskpad taskpad;
	final String[] items;

	SortOptionClickListener(VCTaskpad taskpad, String[] items) {
		this.taskpad = taskpad;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// An out-of-range which or a failed update throws, skipping the reload.
			taskpad.dataStore.updateTaskField("tasks", taskpad.selectedRowId, items[which], true);
			taskpad.startLoadTask(false);
			dialog.dismiss();
		} catch (Exception err) {
			Logger.log("SortOptionClickListener Error:" + err.getMessage());
			Toast.makeText(taskpad, R.string.failed, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}
	}
}
