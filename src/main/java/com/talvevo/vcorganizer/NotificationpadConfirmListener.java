/*
 * Confirmation dialog listener: BUTTON1, the positive button, deletes the owner's selected item,
 * and any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NotificationpadConfirmListener implements DialogInterface.OnClickListener 
{
	final VCNotificationpad owner;
	NotificationpadConfirmListener(VCNotificationpad owner){
	  this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which)
	{
      switch (which)
      {
      case DialogInterface.BUTTON1:
      	owner.deleteSelectedItem();
    	break;
	 default:   
	    break;
      }
	}
    
}
