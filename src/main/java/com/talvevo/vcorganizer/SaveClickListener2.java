package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Switches the host into editing mode and then opens the event.
 */
class SaveClickListener2 implements View.OnClickListener
{
	final VCEventpad mHost;
	SaveClickListener2(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.isEditing = true;
		mHost.openEvent(); 
	}
}
