/*
 * For whichever dialog button is pressed, finishes the host only when exitOnEdit is set and the
 * event data reports saved.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	FinishDialogClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		if (mHost.exitOnEdit == true && mHost.eventData2.isSaved())
		{
			mHost.finish();
		}
	}	
}
