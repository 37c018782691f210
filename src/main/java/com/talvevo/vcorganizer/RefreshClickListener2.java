package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Any click on this view opens messaging through the host.
 */
class RefreshClickListener2 implements View.OnClickListener
{
	final VCEventpad mHost;
	RefreshClickListener2(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.launchMessaging();
	}
}
