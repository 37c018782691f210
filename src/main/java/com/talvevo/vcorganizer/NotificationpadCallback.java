/*
 * Refresh callback that rebuilds the notifications screen's action menu on every onRefresh call.
 */
package com.talvevo.vcorganizer;

class NotificationpadCallback implements EditNoteRefreshCallback 
{
	final VCNotificationpad owner;
    NotificationpadCallback(VCNotificationpad owner)
    {
       this.owner=owner;
	}
	
	@Override
	public void onRefresh()
	{
		owner.buildActionMenu();
	}
}
