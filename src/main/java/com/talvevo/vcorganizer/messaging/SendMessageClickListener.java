/*
 * Click handler that forwards the stored item, text, send-now choice and flags to
 * MessageHelper.selectItemMembers and logs any failure.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

final class SendMessageClickListener implements View.OnClickListener
{
        final ContactDatabase store;
        final int kind;
        final long itemId;
        final String text;
        final boolean sendNow;
        final int flags;
        
        SendMessageClickListener(ContactDatabase store, int kind, long itemId, String text, boolean sendNow, int flags)
        {
		this.store = store;
		this.kind = kind;
		this.itemId = itemId;
		this.text = text;
		this.sendNow = sendNow;
		this.flags = flags;
	}
	   @Override
	   public void onClick(View view) 
	   {
 		 try
         {
 		   // Every argument is fixed at construction and the tapped view is ignored, so repeated
 		   // taps make the same call with the same values.
 		   MessageHelper.selectItemMembers(store, kind, itemId, text, sendNow, flags);
          }
 		  catch (Exception error)
	      {
	       Logger.log(" setOnClickListener Error:" + error.getMessage());
	      }
		}
}
