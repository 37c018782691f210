/*
 * Any click on its view launches the host's messaging, whichever view was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventCommentClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	EventCommentClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.launchMessaging();
	}
}
