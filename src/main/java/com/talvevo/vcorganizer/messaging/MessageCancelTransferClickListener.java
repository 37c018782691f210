/*
 * A click handler for one transfer: it keeps the id given when built and passes it to the
 * adapter's cancel confirmation.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class MessageCancelTransferClickListener implements View.OnClickListener
{
	final MessageAdapter fragment;
	final long id;
	
	MessageCancelTransferClickListener(MessageAdapter fragment, long id)
	{
		this.fragment = fragment;
		this.id = id;
	}
	
	@Override
	public void onClick(View view)
	{
		// Asks whether to cancel the running transfer.
		fragment.confirmCancelTransfer(id);		
	}
}
