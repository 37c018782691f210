package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * List index 0 calls applyStartEnd(true). Any other index calls applyStartEnd(false).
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
			if (which == 0)
			{
				mHost.applyStartEnd(true);
			}
			else
			{
				mHost.applyStartEnd(false);
			}
			dialog.dismiss();				
		}
		catch (Exception e)
		{
		}
	}
}
