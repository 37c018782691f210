/*
 * Finishes the host activity when its dialog is cancelled, but only if exitOnEdit is set and the
 * event data reports saved.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener 
{
	final VCEventpad mHost;
	CancelFinishListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onCancel(DialogInterface dialog) 
	{
		if (mHost.exitOnEdit == true && mHost.eventData2.isSaved())
		{
			mHost.finish();
		}
	}
}
