/*
 * On the positive button, sends a friend request to the stored address through XmppBuddies and
 * shows an "invitation sent" toast; the toast follows the addFriend call directly, whatever it
 * does.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.R;

class InvitationConfirmListener implements DialogInterface.OnClickListener 
{
	final MessageAdapter fragment;
	final String address;
	
	InvitationConfirmListener(MessageAdapter fragment, String address)
	{
		this.fragment = fragment;
		this.address = address;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which != DialogInterface.BUTTON_POSITIVE)
		{
			return;
		}
		
		XmppBuddies.getInstance(fragment.context).addFriend(address);
		Toast.makeText(fragment.context, R.string.invitation_sent, Toast.LENGTH_SHORT).show();
	}
}
