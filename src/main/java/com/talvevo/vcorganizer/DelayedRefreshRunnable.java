package com.talvevo.vcorganizer;

/**
 * Reloads the event items and then shows the attachment list, in that order.
 */
class DelayedRefreshRunnable implements java.lang.Runnable
{
	final VCEventpad mHost;
	DelayedRefreshRunnable(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void run() 
	{
		mHost.loadEventItems(false);
		mHost.showAttachList();
	}
}
