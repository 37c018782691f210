/*
 * Dialog click listener whose handler is empty, so a button using it does nothing beyond the
 * dialog's own handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DialogNoOpListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	DialogNoOpListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
