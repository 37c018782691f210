/*
 * On a dialog button click, whichever button it is, calls BuddyViews.unsyncOutlook for the buddy
 * with the stored Callable.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;

import java.util.concurrent.Callable;

final class FilterDialogListener implements DialogInterface.OnClickListener
{
	final Context context;
        final Buddy buddy;
        final Callable action;
        FilterDialogListener(Context context, Buddy buddy, Callable action)
         {
		this.context = context;
                this.buddy = buddy;
                this.action = action;
	 }
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
	     try
	     {
	      // The action is handed over without being invoked here. Whether and when it runs is up
	      // to unsyncOutlook, and any failure is only logged.
	      BuddyViews.unsyncOutlook(context, buddy, action);
	     }
    	     catch (Exception error)
	     {
	      Logger.log("Set Filter Error:" + error.getMessage());
	     }
	   }
}
