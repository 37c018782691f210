/*
 * Click handler that opens the comment editor for an item, passing an Activity rather than a plain
 * Context, and logs any failure.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.Activity;
import android.view.View;

import com.talvevo.vcorganizer.Logger;

final class OpenItemClickListener implements View.OnClickListener
{
	   final Activity activity;
           final int kind;
           final long itemId;
           
	   OpenItemClickListener(Activity activity, int kind, long itemId)
            {
		this.activity = activity;
	        this.kind = kind;
	        this.itemId = itemId;
		
	    }
     @Override
     public void onClick(View v) 
 	 {
  		 try
             {
              // The view argument is unused, and the kind and itemId set at construction pick the
              // item.
              MessageHelper.openEditComment(activity, kind, itemId);
             }
            catch (Exception error)
             {
               Logger.log(" setOnClickListener Error:" + error.getMessage());
             }
	 }
}
