/*
 * Confirm listener that builds a new ListDeleteClickListener for the same taskpad on each click
 * and passes it the dialog and button unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadRemoveConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadRemoveConfirmListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		new ListDeleteClickListener(taskpad).onClick(dialog, which);
	}
}
