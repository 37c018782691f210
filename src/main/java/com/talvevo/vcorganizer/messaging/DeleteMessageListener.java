/*
 * On confirmation, deletes every message in the adapter's current group, reloads the adapter's
 * data and re-applies pending messages; other buttons do nothing and errors are only logged.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;

class DeleteMessageListener implements DialogInterface.OnClickListener
{
	final MessageAdapter fragment;
	
	DeleteMessageListener(MessageAdapter fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which != DialogInterface.BUTTON_POSITIVE)
		{
			return;
		}
		
		try
		{
			fragment.db.deleteGroupMessages(fragment.groupId);
			fragment.requery();
			fragment.applyPendingMessages();
		}
		catch(Exception ex)
		{
			Logger.log("Delete Message Error:" + ex.getMessage());
		}
	}
}
