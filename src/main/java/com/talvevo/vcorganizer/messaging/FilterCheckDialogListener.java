/*
 * On a dialog button click, passes the checkbox's current checked state for the buddy to
 * BuddyViews.setOutlookClient and logs any failure.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.Logger;

final class FilterCheckDialogListener implements DialogInterface.OnClickListener
{
	final Context context;
        final Buddy buddy;
        final CheckBox checkBox;
        
        FilterCheckDialogListener(Context context, Buddy buddy, CheckBox checkBox)
         {
		this.context = context;
                this.buddy = buddy;
                this.checkBox = checkBox;
	 }
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
	     try
	     {
	      // The checkbox is read at click time, not at construction, so it reflects the user's
	      // last change in the dialog.
	      BuddyViews.setOutlookClient(context, buddy, checkBox.isChecked());
	       
	     }
	              
	     catch (Exception error)
	     {
	      Logger.log("Set Filter Error:" + error.getMessage());
	     }
	   }
}
