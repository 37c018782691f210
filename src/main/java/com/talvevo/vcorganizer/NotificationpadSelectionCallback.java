/*
 * Forwards each range selection's menu id to the owner's handleMenuId, ignoring the count.
 */
package com.talvevo.vcorganizer;

class NotificationpadSelectionCallback implements EditNoteValueCallback 
{
final VCNotificationpad owner;
NotificationpadSelectionCallback(VCNotificationpad owner)
{
	this.owner=owner;
}

@Override
public void onItemRangeSelected(int count,int whichMenu)
{
	owner.handleMenuId(whichMenu);
}

@Override
public void onItemSelected(int whichMenu)
{
	//not used.
}

}
