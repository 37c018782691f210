package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Any click on this view shows the host's send options.
 */
class ToggleClickListener2 implements View.OnClickListener
{
	final VCEventpad mHost;
	ToggleClickListener2(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.showSendOptions();
	}
}
