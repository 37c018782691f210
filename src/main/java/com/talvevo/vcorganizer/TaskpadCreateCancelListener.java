/*
 * Dialog click listener with an empty handler; no task list is created or changed when it fires.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadCreateCancelListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadCreateCancelListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
