/*
 * Closes the notification screen by finishing it, whichever dialog button is pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CloseNotificationListener implements DialogInterface.OnClickListener {
	final OpenNotification notification;
	CloseNotificationListener(OpenNotification action) {
		this.notification = action;
	}
			
	public void onClick(DialogInterface dialog, int which) 
	{
		notification.finish();
	}

}
