/*
 * Handles the delete-item confirmation dialog: on the positive button it resets the item's
 * category, sets the linked message's status, shows a toast naming the item, and refreshes the
 * adapter.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

class ConfirmDeleteItemListener implements DialogInterface.OnClickListener 
{
	final MessageAdapter fragment;
	
	final int type;
	final long rowId;
	final long msgRowId;
	final String text;
	
	ConfirmDeleteItemListener(MessageAdapter fragment, int type, long rowId, long msgRowId, String text)
	{
		this.fragment = fragment;
		this.type = type;
		this.rowId = rowId;
		this.msgRowId = msgRowId;
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which != DialogInterface.BUTTON_POSITIVE)
		{
			return;
		}
		
		// Failures are only logged; steps already done are not undone, and the adapter is not
		// refreshed.
		try
		{
			ItemDetails item = new ItemDetails();
			item.category = 0; //Remove the category assignment.
			
			// The table is picked from the item type; the item row is found by rowId while the
			// message row uses msgRowId.
			fragment.db.updateItem(AppUtils.getTableName(type), rowId, false, item);
			// Sets msg_status to 12 on the chat message row, separate from the item row updated
			// above.
			fragment.db.updateColumn("im_message", msgRowId, "msg_status", 12);
			
			Toast.makeText(fragment.context, String.format(fragment.context.getString(R.string.item_has_been_deleted), text), Toast.LENGTH_SHORT).show();
			
			fragment.requery();
			fragment.applyPendingMessages();
		}
		catch(Exception ex)
		{
			Logger.log("ConfirmToDeleteItem Error:" + ex.getMessage());
		}
	}
}
