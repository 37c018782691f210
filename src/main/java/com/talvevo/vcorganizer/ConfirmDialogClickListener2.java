package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * List index 0 opens the occurrence for editing, any other index the whole series.
 */
class ConfirmDialogClickListener2 implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	ConfirmDialogClickListener2(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			mHost.openRecurringEvent(which == 0);
			dialog.dismiss();				
		}
		catch (Exception e)
		{
			Log.e("ConfirmDialogClickListener2", "Could not open recurring event", e);
			dialog.dismiss();
		}
	}
}
