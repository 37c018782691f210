/*
 * Dialog handler that stores the checkbox as the buddy's real-time sync setting. For buddies at
 * client level 2, it also sends a machine-info request through the contact store.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

final class SyncRealTimeDialogListener implements DialogInterface.OnClickListener
{
	final Buddy buddy;
        final CheckBox checkBox;
        final Context context;
        SyncRealTimeDialogListener(Buddy buddy, CheckBox checkBox, Context context)
        {
		this.buddy = buddy;
                this.checkBox = checkBox;
                this.context = context;
	}
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
 		 try
		 {
		    buddy.blocked = checkBox.isChecked();
		    
                    // The preference lives in a per-buddy file named by user id, under the same
                    // key that OutlookRegisterDialogListener writes. commit blocks until the write
                    // is done.
                    SharedPreferences settings = context.getSharedPreferences(buddy.getUserId(), Context.MODE_PRIVATE);
  			
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("imSyncRealTime", buddy.blocked);
		    
		   
		    // Commit the edits!
 		    editor.commit();


                    // For any other client level, only the preference is saved and no message is
                    // sent.
                    if(buddy.getVcClientLevel() == 2)
                    {
        		ContactDatabase store = new ContactDatabase(context);
        		store.open();
                        try
                        {

                         String guid = null;
                         SyncMessageSender.sendMachineInfoRequest(store, buddy.getUserId(), guid, false, true);
 
        		store.saveChanges();
                        }
                        finally
                        {
        		// The store is closed in finally, so it is released even when the request or
        		// saveChanges throws. That exception is then logged by the outer catch.
        		store.close();
                        }

                    }
		 
		  }
		  catch (Exception error)
		  {
		    Logger.log("Set Filter Error:" + error.getMessage());
		  }
	 }
}
