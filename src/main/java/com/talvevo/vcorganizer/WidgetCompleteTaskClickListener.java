/*
 * Handles the answer to a widget's complete-task question. On Yes it cancels the item's shown
 * notification, sets snooze status 1 on the row when auto snooze is on, marks the task complete
 * through updateTaskField and starts the widget service if needed; every button finishes the
 * activity.
 */
package com.talvevo.vcorganizer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class WidgetCompleteTaskClickListener implements	DialogInterface.OnClickListener
{
	final WidgetDialogCompleteTask task;
	
	WidgetCompleteTaskClickListener(WidgetDialogCompleteTask t)
	{
		task = t;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) //Yes
		{
			try
			{					   
				// A negative itemId means there is no notification to cancel.
				if (task.itemId >=0)
				{
					if (AppSettings.getAutoSnoozeMinutes(task.db)>0)
					{
						task.db.updateSnoozeStatus(1, task.rowId);
					}
					NotificationManager mNM = (NotificationManager) task.getSystemService(Context.NOTIFICATION_SERVICE);										
					mNM.cancel(task.itemId);
				}
			} catch (Exception ex)
			{
				
			}		
			
			// This runs outside the try, so the task is still completed when the notification step
			// fails.
			ItemDetails itemDetails = new ItemDetails();
	  		itemDetails.category = 0;
			task.db.updateTaskField(task.rowId,"olTaskComplete", itemDetails);
			
		   AppUtils.startWidgetServiceIfNeeded(task);
		}
		
		task.finish();
	}
}
