package com.talvevo.vcorganizer;

/**
 * Same steps as DelayedRefreshRunnable: reload the items first, then show the context menu.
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
		mHost.loadEventItems(false);
		mHost.showContextMenu();
	}
}
