/*
 * Click handler for one message row that routes to the owning MessageAdapter by the type of the
 * attached file, and otherwise falls back to the item editor for two action codes.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.MessageEntity;

class MessageItemClickListener implements View.OnClickListener {

    final int position;
	final MessageEntity item;
	final MessageAdapter owner;
	
	MessageItemClickListener(MessageAdapter owner, MessageEntity item, int position) {
		this.owner = owner;
		this.item = item;
        this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
        // check if this is file or text message
		if(MessageHelper.isPdfFile(this.item.strFile))
		{
			// Checks run in the order PDF, image, media, so a name matching more than one test
			// takes the first.
			this.owner.openPdf(this.item.strFile);
		} else if (MessageHelper.isImageFile(this.item.strFile))
		{
			this.owner.showPicture(this.item.strFile);
		} else if (MessageHelper.isMediaFile(this.item.strFile))
		{
			this.owner.playVideo(this.item.strFile);
		} else if (this.item.messageAction == 1021 ||
                this.item.messageAction == 1020)
		{
			// Reached only when strFile is neither PDF, image nor media; any other action code
			// leaves the click without effect.
			this.owner.openItemEditor(this.position, item.guid);
		}
	}
}
