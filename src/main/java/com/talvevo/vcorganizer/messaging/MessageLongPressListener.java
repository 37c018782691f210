/*
 * Shows the adapter's item menu for this message's row id, type and text on long press, returning
 * false so the event stays unconsumed and a click may still follow.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.MessageEntity;

class MessageLongPressListener implements View.OnLongClickListener
{
	final MessageAdapter fragment;
	final MessageEntity item;
	
	MessageLongPressListener(MessageAdapter fragment, MessageEntity item)
	{
		this.fragment = fragment;
		this.item = item;
	}
	
	@Override
	public boolean onLongClick(View view)
	{
		fragment.showItemMenu(view, item.rowId, item.itemType, item.message, item);
		return false;
	}
}
