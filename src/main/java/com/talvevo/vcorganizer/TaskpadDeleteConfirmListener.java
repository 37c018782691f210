package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadDeleteConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadDeleteConfirmListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button clears the completed tasks; other buttons just close the dialog.
		if (which!=DialogInterface.BUTTON_POSITIVE)
			return;
		taskpad.runClearCompleted();
	}
}
