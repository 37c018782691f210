/*
 * Acts on the option picked from a reminder's list: the chosen entry's value in snoozeValues
 * selects open, dismiss or delete. Any other value snoozes with that value.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ReminderOptionListener  implements DialogInterface.OnClickListener {
	final OpenNotification notification;
	ReminderOptionListener(OpenNotification action) {
		this.notification = action;
	}
			
	public void onClick(DialogInterface dialog, int item) 
	{
		try
		{
			Logger.log("SelectAction [item]:"+item);
			Logger.log("SelectAction inReminderOptionsValue[item]:"+notification.snoozeValues[item]);
			if (notification.snoozeValues[item]==-1) //Open
			{
				notification.openItem();
				// When auto-snooze minutes are above zero, the reminder row is updated after open,
				// dismiss or delete; a plain snooze skips this update.
				if (NetworkUtils.getAutoSnoozeMinutes(notification.dbHelper)>0) 
					notification.dbHelper.updateReminder(notification.itemType,Long.parseLong(notification.rowId));
			}
			else
				if (notification.snoozeValues[item]==-2) //Dismiss
				{
					notification.dismiss();
					if (NetworkUtils.getAutoSnoozeMinutes(notification.dbHelper)>0) 
						notification.dbHelper.updateReminder(notification.itemType,Long.parseLong(notification.rowId));
				}
				else
					if (notification.snoozeValues[item]==-3) //Delete
					{
						notification.askDelete();
						if (NetworkUtils.getAutoSnoozeMinutes(notification.dbHelper)>0) 
							notification.dbHelper.updateReminder(notification.itemType,Long.parseLong(notification.rowId));
					}
					else
						notification.snooze(notification.snoozeValues[item]);

			// Delete leaves the list and the screen up so the confirmation from askDelete can run;
			// every other choice closes both.
			if (notification.snoozeValues[item]!=-3) {
				dialog.dismiss();
				notification.finish();
			}
		}
		catch(Exception e)
		{}

	}

}
