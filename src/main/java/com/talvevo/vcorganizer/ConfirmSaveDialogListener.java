package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Only the positive button acts, by showing the wait progress. Other buttons do nothing.
 */
class ConfirmSaveDialogListener implements DialogInterface.OnClickListener
{
	final VCEventpad mHost;
	ConfirmSaveDialogListener(VCEventpad Host)
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE: 
		{		
			mHost.showWaitProgress();
		}	
		}
	}
}
