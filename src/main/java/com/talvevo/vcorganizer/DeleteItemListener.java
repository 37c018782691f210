/*
 * Handles the yes/no dialog that confirms deleting the item behind a notification. Yes deletes the
 * item from the table chosen by itemType, starts the widget service if needed and then, like No,
 * dismisses the notification.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DeleteItemListener  implements DialogInterface.OnClickListener {
	final OpenNotification notification;
	DeleteItemListener(OpenNotification action) {
		this.notification = action;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		Long lngRowID;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			//Yes button clicked
			try
			{
				ItemDetails itemDetails =  new ItemDetails();
				lngRowID=Long.parseLong(notification.rowId); 
				// itemType 1 is a task, 0 an event and 2 a contact; any other value deletes
				// nothing but still starts the widget service if needed and dismisses.
				if (notification.itemType==1)
					notification.dbHelper.deleteItem("tasks", lngRowID, false, itemDetails);
				else
				

				if (notification.itemType==0)
				{
					
					EventData eventData= new EventData();
					//Mark the record deleted
					notification.dbHelper.setItemDeleted("events",Long.parseLong(notification.rowId));
					notification.dbHelper.readEventData(eventData, false);
					// Loads the event for the occurrence date orgDate and fills itemDetails before
					// any whole-item delete.
					eventData.load(notification.dbHelper, true, notification.orgDate, null, itemDetails);
					//Without a specific occurrence date, delete the whole item
					if (AppUtils.isNullOrEmpty(notification.orgDate))
						notification.dbHelper.deleteItem("events", lngRowID, false, itemDetails);
				}
				else
				if (notification.itemType==2)
					notification.dbHelper.deleteItem("contacts", lngRowID, false, itemDetails);
				
				AppUtils.startWidgetServiceIfNeeded(notification);
			}
			catch(Exception ex)
			{
				Logger.log("Delete Item Error:"+ex.getMessage());
			}
			//Falls through to dismiss

		case DialogInterface.BUTTON_NEGATIVE:	
			//No button clicked
			notification.dismiss();
			break;
		}
	}

}
