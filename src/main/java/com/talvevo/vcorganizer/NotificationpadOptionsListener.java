/*
 * Maps the chosen option index to an action: 0 performs the selected notification's action, 1
 * dismisses it, and any higher index snoozes it.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class NotificationpadOptionsListener implements DialogInterface.OnClickListener 
{
	final VCNotificationpad owner;
	NotificationpadOptionsListener(VCNotificationpad owner){
	  this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which)
	{
	 try
	 { 
	  if (which==0)
	  {
		  //perform action
          owner.performSelectedAction();
	  }else if (which==1) //dismiss
	  {
		  owner.dismissSelected();
	  }else //snooze take the selection as delay minutes
	  {
		  //snooze
		  owner.snoozeSelected(owner.snoozeMinutes[which]);
	  }
	  dialog.dismiss();
	 }catch(Exception e){
		 Log.e("NotificationpadOptions", "Notification option failed", e);
	 }
	}
}
