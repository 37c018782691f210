/*
 * Dialog click listener with an empty handler; the list name stays as it was.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskpadRenameCancelListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadRenameCancelListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
