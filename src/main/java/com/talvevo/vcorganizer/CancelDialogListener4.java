package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Handler for a dialog button that needs no action beyond closing.
 */
class CancelDialogListener4 implements android.content.DialogInterface.OnClickListener
{
	final VCTaskdetail task;
	CancelDialogListener4(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
