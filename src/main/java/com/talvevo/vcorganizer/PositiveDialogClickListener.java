package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * OK keeps the preselected choice, the single occurrence, and then closes the dialog.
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
		mHost.openRecurringEvent(true);
		dialog.dismiss();				
	}
}
