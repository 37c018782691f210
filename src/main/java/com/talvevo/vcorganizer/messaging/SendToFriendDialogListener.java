/*
 * Dialog handler that, on any button, opens the send options for the item given by kind, itemId
 * and flags.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

final class SendToFriendDialogListener implements DialogInterface.OnClickListener
{
	    final ContactDatabase store;
            final int kind;
            final long itemId;
            final int flags;
            
	    SendToFriendDialogListener(ContactDatabase store, int kind, long itemId, int flags)
             {
		this.store = store;
                this.kind = kind;
                this.itemId = itemId;
                this.flags = flags;
	     }
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
	     try
	     {
	      // Which button was pressed is ignored, and an exception from showSendOptions is only
	      // logged.
	      MessageHelper.showSendOptions(store, kind, itemId, flags);
	     }
	     catch (Exception error)
	     {
	      Logger.log("Send to Friend Error:" + error.getMessage());
	     }
	   }
}
