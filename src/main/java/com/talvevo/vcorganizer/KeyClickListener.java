package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Any click on this view opens the host's link menu.
 */
class KeyClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	KeyClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		mHost.editLinks();
	}
}
