/*
 * Listener for a save confirmation dialog. Only the positive button calls executeSave; every other
 * button returns without effect.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskConfirmSaveDialogListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	TaskConfirmSaveDialogListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which!=DialogInterface.BUTTON_POSITIVE)
			return;
		task.executeSave();
	}
}
