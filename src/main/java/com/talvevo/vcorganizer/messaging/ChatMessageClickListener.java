/*
 * Handles a tap on a chat message row. It first filters by the message's action code, then
 * dispatches on the item type: types 1 to 4 store the item text in the database and open the
 * matching detail screen with the message row id and read-only flag, while types 6 and 10 open a
 * comment view outside regular and broadcast chats. Any exception is logged and the tap is
 * ignored.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Intent;
import android.view.View;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.VCContactdetail;
import com.talvevo.vcorganizer.VCEventpad;
import com.talvevo.vcorganizer.VCNotedetail;
import com.talvevo.vcorganizer.VCTaskdetail;

class ChatMessageClickListener implements View.OnClickListener 
{
	final MessageAdapter fragment;
	
	final MessageEntity item;
	final int type;
	final String text;
	final long rowId;
	final boolean readOnly;
	
	ChatMessageClickListener(MessageAdapter fragment, MessageEntity item, int type, String text, long rowId, boolean readOnly)
	{
		this.fragment = fragment;
		this.item = item;
		this.type = type;
		this.text = text;
		this.rowId = rowId;
		this.readOnly = readOnly;
	}
	
	@Override
	public void onClick(View view) 
	{	
		try
		{
			// Messages with action 11, 1021 or 1020 do nothing on tap.
			if(item.messageAction == 11)
				return;
			
			if(item.messageAction == 1021)
				return;
			
			if(item.messageAction == 1020)
				return;
			
			// Action 8 shows the deleted-by-owner dialog instead of opening the item, whatever its
			// type.
			if(item.messageAction == 8)
			{
				fragment.showDeletedByOwnerDialog(item.rowId, type, text, item.message);
				return;
			}

			if(type == 3)
			{
				// The item text is stored before the activity starts; the detail screen gets only
				// the row id and read-only flag in its extras.
				fragment.db.storeItemData(type, text);
				Intent intent = new Intent(fragment.context, VCTaskdetail.class);
				intent.putExtra("msg_rowid", rowId);
				intent.putExtra("readonly", readOnly);
				
				fragment.context.startActivity(intent);
			}
			
			if(type == 2)
			{
				fragment.db.storeItemData(type, text);
				Intent intent = new Intent(fragment.context, VCEventpad.class);
				intent.putExtra("msg_rowid", rowId);
				intent.putExtra("readonly", readOnly);
				
				fragment.context.startActivity(intent);
			}
			
			if(type == 1)
			{					
				fragment.db.storeItemData(type, text);
				Intent intent = new Intent(fragment.context, VCNotedetail.class);
				intent.putExtra("msg_rowid", rowId);
				intent.putExtra("readonly", readOnly);
				
				fragment.context.startActivity(intent);
			}
			
			if(type == 4)
			{
				fragment.db.storeItemData(type, text);
				Intent intent = new Intent(fragment.context, VCContactdetail.class);
				intent.putExtra("msg_rowid", rowId);
				intent.putExtra("readonly", readOnly);
				
				fragment.context.startActivity(intent);
			}
			
			// The type checks are separate ifs, but at most one matches since each tests distinct
			// values.
			if ((type == 6
					|| type == 10) && !fragment.isRegularChat())
			{
				// In a broadcast chat, types 6 and 10 are ignored.
				if (fragment.isBroadcastChat())
				{
					return;
				}
				
				fragment.openCommentItem(fragment.context, item);
			}
		}
		catch(Exception ex)
		{
			Logger.log("Message click Error:" + ex.getMessage());
		}
	}
}
