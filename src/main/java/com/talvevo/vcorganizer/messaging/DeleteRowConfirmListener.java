/*
 * On confirmation, deletes one message row, logs the delete call's result, then reloads the
 * adapter and re-applies pending messages; other dialog buttons do nothing.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;

class DeleteRowConfirmListener implements DialogInterface.OnClickListener
{
	final MessageAdapter fragment;
	final long rowId;
	final MessageEntity item;
	
	DeleteRowConfirmListener(MessageAdapter fragment, long rowId, MessageEntity item)
	{
		this.fragment = fragment;
		this.rowId = rowId;
		this.item = item;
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
			// Both the row id and the entity are passed; a thrown error skips the refresh and is
			// only logged.
			Logger.log("Row Deleted:" + fragment.db.deleteMessage(rowId, item));
			
			fragment.requery();
			fragment.applyPendingMessages();		
		}
		catch(Exception ex)
		{
			Logger.log("Delete Message Error:" + ex.getMessage());
		}
	}
}
