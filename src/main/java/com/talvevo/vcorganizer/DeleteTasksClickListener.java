package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DeleteTasksClickListener implements DialogInterface.OnClickListener {

	final VCTaskpad taskpad;

	DeleteTasksClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts. It deletes the task at selectedRowId.
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		taskpad.deleteTask(taskpad.selectedRowId);
	}

}
