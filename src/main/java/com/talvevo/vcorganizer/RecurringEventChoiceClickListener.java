package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * List index 0 opens the occurrence for editing, any other index the whole series.
 */
class RecurringEventChoiceClickListener implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	RecurringEventChoiceClickListener(VCEventpad Host) 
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
			Log.e("RecurringEventChoiceClickListener", "Could not open recurring event", e);
			dialog.dismiss();
		}
	}
}
