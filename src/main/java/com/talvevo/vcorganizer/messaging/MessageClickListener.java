/*
 * Click handler that opens the comment editor for the item given by kind and itemId.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.View;

import com.talvevo.vcorganizer.Logger;

final class MessageClickListener implements View.OnClickListener
{
	    final Context context;
           final int kind;
	   final long itemId;
	   MessageClickListener(Context context, int kind,long itemId)
            {
		this.context = context;
	        this.kind = kind;
		this.itemId = itemId;
	    }
	   @Override
	   public void onClick(View v) 
	   {
 		 try
		 {
               MessageHelper.openEditComment(context, kind, itemId);
		 }
		 catch (Exception error)
		 {
			// The logging call is itself wrapped, so a failure while logging is logged once more
			// instead of escaping the handler.
			try
			{
			  Logger.log( " setOnClickListener Error:" + error.getMessage());
			}
			catch (Exception e)
			{
			 Logger.log("Message click Error:" + e.getMessage());
			}
		 }
	 	}
}
