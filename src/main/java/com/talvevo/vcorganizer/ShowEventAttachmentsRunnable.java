package com.talvevo.vcorganizer;

/**
 * Shows the attachment strip of an event whose items openEditEventPage has already loaded.
 */
class ShowEventAttachmentsRunnable implements Runnable
{
	final VCEventpad mHost;
	ShowEventAttachmentsRunnable(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void run() 
	{
		mHost.showAttachList();
	}
}
