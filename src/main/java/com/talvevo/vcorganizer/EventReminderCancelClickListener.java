/*
 * Holds the event screen passed in; onClick writes no reminder values or modified flags to it.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Dialog button that deliberately does nothing.
 */
class EventReminderCancelClickListener implements DialogInterface.OnClickListener 
{
	final VCEventpad mHost;
	EventReminderCancelClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	}	
}
