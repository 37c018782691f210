/*
 * Dialog click listener that takes no action for any button; the dialog's own behaviour is all
 * that happens.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NotificationpadCancelListener implements DialogInterface.OnClickListener
{
	final VCNotificationpad owner;
	NotificationpadCancelListener(VCNotificationpad owner)
	{
	this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		// cancel dialog
	}
    
}
