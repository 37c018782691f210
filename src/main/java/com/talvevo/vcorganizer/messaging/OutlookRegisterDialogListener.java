/*
 * Dialog handler that does four things in order: it saves the checkbox as the buddy's real-time
 * sync setting, marks the buddy as the syncOutlook target in the contact store, sends the buddy a
 * machine-info request, and runs an optional callback. The store work and the callback sit in
 * separate try blocks, so a store failure skips the toast but still runs the callback. A failure
 * while saving preferences skips both.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Toast;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;

import java.util.concurrent.Callable;

final class OutlookRegisterDialogListener implements DialogInterface.OnClickListener
{
	final Buddy buddy;
        final CheckBox checkBox;
        final Context context;
        final Callable action;
        
        OutlookRegisterDialogListener(Buddy buddy, CheckBox checkBox, Context context, Callable action)
        {
		this.buddy = buddy;
                this.checkBox = checkBox;
                this.context = context;
                this.action = action;
	}
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
 		 try
		 {
		    // blocked is set from the checkbox before the write, so the in-memory buddy matches
		    // the stored preference.
		    buddy.blocked = checkBox.isChecked();
		    
                    // Each buddy has its own preferences file named by user id, and commit writes
                    // it synchronously. SyncRealTimeDialogListener writes the same key.
                    SharedPreferences settings = context.getSharedPreferences(buddy.getUserId(), Context.MODE_PRIVATE);
  			
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("imSyncRealTime", buddy.blocked);
		    
		   
		    // Commit the edits!
 		    editor.commit();

                    try
                    {
                        ContactDatabase store = new ContactDatabase(context);
                        
                        store.open();
                        try
                        {
                         
                        store.setIncluded(buddy.getLastUpdate(), true);

                        // When that license check fails, every buddy in MessageHelper.buddyList is
                        // cleared before this one is set, so at most one listed buddy keeps
                        // syncOutlook true.
                        if (!NetworkUtils.isEntOrUsbLicensed(store))
                        {
                            // make sure others are disabled
                            for (int i = 0; i < MessageHelper.buddyList.size(); i++)
                            {

                                MessageHelper.buddyList.get(i).syncOutlook = false;
                            }

                        }
                        buddy.syncOutlook = true;

                        String guid = null;
                        // guid is null here. The request and saveChanges both run before close in
                        // the finally block, which runs even if they throw.
                        SyncMessageSender.sendMachineInfoRequest(store, buddy.getUserId(), guid, false, true);

                        store.saveChanges();

                        }
                        finally
                        {
                            store.close();
                        }
                          
                        
                        // show message
                        Toast toast = Toast.makeText(context, context.getText(R.string.register_outlook_message), Toast.LENGTH_LONG);
                         // The toast is reached only when every store step has succeeded.
                         toast.show();
                    }
                  	 catch (Exception error)
                    {
                    	Logger.log("Send Outlook Register Error:" + error.getMessage());

                    }// ignore error

                   
                    
                    
                    // execute action
                   
                   
                     try
                        {
                          
                          // A null action is skipped. Errors from the action are logged here and
                          // do not reach the outer catch.
                          if(action != null)
                    	    action.call();
                        }
                               
                        
                        catch (Exception error)
                        {
                    	 Logger.log("Call funcAction Error:" + error.getMessage());
                         // ignore error
                        }
                        
               
 		  }
		  catch (Exception error)
		  {
		    Logger.log("SendOutlookRegisterRequest Set Filter Error:" + error.getMessage());
		  }
	 }
}
