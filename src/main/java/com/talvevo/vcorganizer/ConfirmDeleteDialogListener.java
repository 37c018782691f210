package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Only the positive button acts, by deleting the event. Other buttons do nothing.
 */
class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener
{
	final VCEventpad mHost;
	ConfirmDeleteDialogListener(VCEventpad Host)
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE: 
		{		
			mHost.deleteEvent();
		}	
		}
	}
}
