/*
 * On a dialog click, sends a friend request through XmppBuddies.addFriend for each key in the
 * selection's selectedBuddies map, and shows a toast when at least one was sent. An exception
 * stops the loop and skips the toast, though requests already sent stay sent.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Logger;

import java.util.Map;

class InviteFriendsClickListener implements DialogInterface.OnClickListener
{
	final BuddiesTabFragment fragment;
	final BuddySelection selected;

	InviteFriendsClickListener(BuddiesTabFragment owner, BuddySelection selectedGroup)
	{
		this.fragment= owner;
		
		this.selected= selectedGroup;
	}

	@Override
	@SuppressWarnings({"rawtypes"})
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			XmppBuddies buddiesDao= XmppBuddies.getInstance(this.fragment.getActivity().getBaseContext());

			int invitationSent=0;

			for (Map.Entry entry: this.selected.selectedBuddies.entrySet())
			{
				Logger.log("Selected Users entry.getKey():"+(String)entry.getKey());

				buddiesDao.addFriend((String)entry.getKey());

				invitationSent++;
			}

			// An empty selection shows no toast.
			if (invitationSent>0)
			{
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.invitation_sent), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			Logger.log("Add Friends Error:"+e.getMessage());
		}
	}
}
