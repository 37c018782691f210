/*
 * Handles the cancel-transfer confirmation dialog: only the positive button acts, showing a
 * "cancelling" toast and marking the transfer id as confirmed in ConfirmResults; other buttons do
 * nothing.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.R;

class CancelTransferListener implements DialogInterface.OnClickListener 
{
	final MessageAdapter fragment;
	final long transferId;
	
	CancelTransferListener(MessageAdapter fragment, long transferId)
	{
		this.fragment = fragment;
		this.transferId = transferId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			Toast.makeText(fragment.context, R.string.cancelling_transfer, Toast.LENGTH_SHORT).show();
			ConfirmResults.setConfirmed(transferId);
		}
	}
}
