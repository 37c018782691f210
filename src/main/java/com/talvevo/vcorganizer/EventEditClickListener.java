/*
 * A click sets the host's editing flag before opening the event, so openEvent already sees
 * isEditing as true.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEditClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	EventEditClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.isEditing = true;
		mHost.openEvent(); 
	}
}
