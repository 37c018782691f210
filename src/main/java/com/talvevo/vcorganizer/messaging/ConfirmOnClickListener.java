/*
 * Dialog button handler: the positive button aborts the running sync for the stored context, and
 * any other button does nothing here.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmOnClickListener implements DialogInterface.OnClickListener
{
	final Context context;	

	ConfirmOnClickListener(Context context) 
	{
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which) 
		{
			case DialogInterface.BUTTON_POSITIVE:
			{
				SyncMessageSender.abortSync(context);
				break;
			}
		}
	}
}
