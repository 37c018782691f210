/*
 * Runs the chosen popup-menu action on one chat message: delete it, delete all, open its detail,
 * open its editor, share or open it, or copy its text. Each action id is tested separately and
 * maps to one adapter or AppUtils call; any failure is logged and shown as a "failed" toast.
 */
package com.talvevo.vcorganizer.messaging;

import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.PopupMenu;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.PopupMenuItemCallback;

class MessageMenuCallback implements PopupMenuItemCallback
{
	final MessageAdapter fragment;
	
	final long rowId;
	final MessageEntity item;
	final int type;
	final String text;
	
	MessageMenuCallback(MessageAdapter fragment, long rowId, MessageEntity item, int type, String text)
	{
		this.fragment = fragment;
		this.rowId = rowId;
		this.item = item;
		this.type = type;
		this.text = text;
	}
	
	@Override
	public void onItemAction(PopupMenu source, int pos, int actionId)
	{
		try
		{
			// Ids: 1 deletes this message, 5 deletes all, 2 opens the detail, 6 edits by guid, 3
			// shares or acts, 4 copies the text.
			if(actionId == 1)
				fragment.confirmDeleteMessage(rowId, item);
			
			if(actionId == 5)
				fragment.confirmDeleteAll(rowId);
			
			if(actionId == 2)
				fragment.openDetailByRowId(rowId, type);

			if(actionId == 6)
				fragment.openItemEditor(type, item.guid);

			if(actionId == 3)
			{
				// Type 5 or any attached file path shares the file; otherwise the text is handed
				// to startAction.
				if(type == 5 || !AppUtils.isNullOrEmpty(item.strFile))
					AppUtils.shareFile(fragment.context, item.strFile);
				else
					AppUtils.startAction(fragment.context, text);
			}
			
			if(actionId == 4)
				AppUtils.copyToClipboard(fragment.context, text);
		}
		catch(Exception ex)
		{
			Logger.log("MessageMenuCallback Error:" + ex.getMessage());
			Toast.makeText(fragment.context, R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}
}
