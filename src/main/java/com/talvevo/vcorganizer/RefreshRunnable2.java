package com.talvevo.vcorganizer;

/**
 * Shows the attachment strip of an event whose items openEditEventPage has already loaded.
 */
class RefreshRunnable2 implements Runnable
{
	final VCEventpad mHost;
	RefreshRunnable2(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void run() 
	{
		mHost.showContextMenu();
	}
}
