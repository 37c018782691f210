package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Same no-op behavior as DialogNoOpListener and TaskStatusCancelDialogListener.
 */
class DiscardDialogListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	DiscardDialogListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		//nothing to do, just current dialog is closed
	}
	
}
