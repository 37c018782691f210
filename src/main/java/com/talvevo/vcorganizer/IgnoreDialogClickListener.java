/*
 * Dialog click handler whose onClick takes no action for any button; the host it stores is never
 * read.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class IgnoreDialogClickListener implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	IgnoreDialogClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	}	
}
