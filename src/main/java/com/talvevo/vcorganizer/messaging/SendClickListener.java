/*
 * Click handler that opens the select-users dialog, either for free text or for a stored item.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

final class SendClickListener implements View.OnClickListener
{
        final int mode;
	final ContactDatabase store;
        final String text;
        final int kind;
      	final long itemId;

        SendClickListener(int mode, ContactDatabase store, String text, int kind, long itemId)
        {
		this.mode = mode;
		this.store = store;
		this.text = text;
		this.kind = kind;
		this.itemId = itemId;
	}
	 @Override
  	 public void onClick(View v) 
 	 {
 		 try
         {
 		  // Mode 0 passes the fixed arguments together with text. Any other mode passes kind and
 		  // itemId with a null text, so text goes unused in that case.
 		  if(this.mode == 0)
 			 MessageHelper.showSelectUsersDialog(store,7, -1, 3, text);
		  else
 			MessageHelper.showSelectUsersDialog(store,kind,itemId, 3, (String)null);
          }
          	  catch (Exception error)
	      {
	      	 Logger.log(" setOnClickListener Error:" + error.getMessage());
	      }
 	}

}
