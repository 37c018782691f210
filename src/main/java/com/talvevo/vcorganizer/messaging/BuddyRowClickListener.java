/*
 * Handles a tap on a buddy row: a group row with at least one child opens a nested buddy list from
 * the store, and any other row opens the ChatMessages screen for that buddy's user id.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talvevo.vcorganizer.TaskDatabase;

final class BuddyRowClickListener implements View.OnClickListener
{
	 final Buddy buddy;
	 final TaskDatabase store;
	 final Context context;
	 BuddyRowClickListener(Buddy buddy, TaskDatabase store, Context context)
        {
	  this.buddy = buddy;
	  this.store = store;
	  this.context = context;
        }
	@Override
	public void onClick(View v) 
 	{
 		
	   // Any exception, including one from starting the activity, is swallowed without a log
	   // entry.
	   try
	   {
	    if(buddy.group)
	    {
	     if(buddy.children!=null &&  buddy.children.size() > 0)
		MessageHelper.showBuddyList(store,buddy.children);
	    }
	    else
	    {
	    	Intent i = new Intent(context, ChatMessages.class);
			i.putExtra("USERID",buddy.getUserId());
			context.startActivity(i);	
	    }
 	   }
	   catch (Exception e)
	   {
	   }
	}
}
