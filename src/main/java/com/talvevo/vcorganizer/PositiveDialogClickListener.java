package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Always calls applyStartEnd(true) and then closes the dialog.
 */
class PositiveDialogClickListener implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	PositiveDialogClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		mHost.applyStartEnd(true);
		dialog.dismiss();				
	}
}
