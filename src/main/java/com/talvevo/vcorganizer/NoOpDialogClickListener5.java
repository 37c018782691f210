package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Dialog button that deliberately does nothing.
 */
class NoOpDialogClickListener5 implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	NoOpDialogClickListener5(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	}	
}
