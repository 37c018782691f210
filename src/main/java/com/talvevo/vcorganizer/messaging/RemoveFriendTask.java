/*
 * Runs off the dialog callback to remove, through the XmppBuddies instance, the friend whose user
 * id the owning DeleteClickListener holds.
 */
package com.talvevo.vcorganizer.messaging;

class RemoveFriendTask implements Runnable
{
	final  DeleteClickListener owner;
	RemoveFriendTask( DeleteClickListener owner)
         {
		this.owner = owner;
         }

	@Override
	public void run() 
	{
		 XmppBuddies.getInstance(owner.context).removeFriend(owner.item.getUserId());
		 
		 
	}
	
}
