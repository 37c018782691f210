/*
 * Any click on its view shows the host's email options.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventEmailOptionsClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	EventEmailOptionsClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.showEmailOptions();
	}
}
