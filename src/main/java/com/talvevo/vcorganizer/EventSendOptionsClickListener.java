/*
 * Any click on its view shows the host's send options.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventSendOptionsClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	EventSendOptionsClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.showSendOptions();
	}
}
