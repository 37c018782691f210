/*
 * Dialog click listener with an empty handler, so a button bound to it leaves the task unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskStatusCancelDialogListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	TaskStatusCancelDialogListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
