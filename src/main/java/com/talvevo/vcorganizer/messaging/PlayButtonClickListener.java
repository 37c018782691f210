/*
 * Play button handler for a voice message. It toggles playback of the row through the owning
 * adapter. For a message in status 3, it also writes status 14 to the im_message row and refreshes
 * the adapter.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;

class PlayButtonClickListener implements View.OnClickListener {
	final MessageAdapter owner;
	final MessageEntity item;
	PlayButtonClickListener(MessageAdapter owner, MessageEntity item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public void onClick(View v)
	{
		try {
			Logger.log("Play Button onClick");

			this.owner.togglePlayVoice(item.rowId);

			// The status test reads the entity captured when the listener was made, not the
			// current database row.
			if(this.item.status == 3) {
				this.owner.db.updateColumn("im_message", item.rowId, "msg_status", 14);
				this.owner.requery();
				this.owner.applyPendingMessages();
			}
		}
		catch (Exception ex)
		{
			Logger.log("Click the Player Error:" + ex.getMessage());
		}
	}
}
