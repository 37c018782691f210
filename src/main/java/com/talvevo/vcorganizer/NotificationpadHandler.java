/*
 * Runs notification-screen UI actions chosen by the integer under "action": 2 and 10 show progress
 * dialogs, 31 shows loading, 11 finishes it, 4 reloads notifications and 33 fills the list with
 * the message's rebuild flag.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class NotificationpadHandler extends Handler 
{
final VCNotificationpad owner;
NotificationpadHandler(VCNotificationpad owner)
{
	this.owner=owner;
}
	public void handleMessage(Message message)
	{
		try
		{
          int actionMode=message.getData().getInt("action");
          // A message without "action" reads as 0 and matches no case.
          switch (actionMode)
          {
          case 2:
            owner.progressDialog = ProgressDialog.show(owner, "Saving", "Please Wait ...", true,false);
            break;
          case 10:
        	owner.progressDialog = ProgressDialog.show(owner, "Refreshing", "Please Wait ...", true,false);
            break;
          case 31:
        	  //show progress.
        	   owner.showLoading();
            break;
          case 11:
        	  //close progress
        	  owner.finishLoading();
        	  break;
          case 4:
            owner.reloadNotifications();
            break;
          case 33:
        	boolean rebuild=message.getData().getBoolean("rebuild");
        	owner.fillDataFromThread(rebuild);
        	break;
          }
            
		}catch(Exception e){
			// Failures are logged with their stack trace rather than thrown out of the looper.
			Log.e("NotificationpadHandler", "Failed to handle UI action", e);
		}
		
	}
}
