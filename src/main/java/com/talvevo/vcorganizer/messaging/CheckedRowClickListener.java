/*
 * Handles a tap on a row in one of two ways: it starts a chat with the buddy, or in select mode it
 * flips the row's checkbox and updates the shared selection map to match.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.Logger;

import java.util.TreeMap;

final class CheckedRowClickListener implements View.OnClickListener
{
	 final boolean selectMode;
	 final CheckBox checkBox;
	 final TreeMap selected;
	 final Buddy buddy;
	 final Context context;
	 CheckedRowClickListener(boolean selectMode,CheckBox checkBox, 
			 TreeMap selected,
	         Buddy buddy, Context context)
	 {
		 this.selectMode = selectMode;
		 this.checkBox = checkBox;
		 this.selected = selected;
		 this.buddy = buddy;
		 this.context = context;
	 }
     @Override
     public void onClick(View v) 
 	 {
 		try
		{
		 // selectMode is fixed at construction, so a listener built outside select mode always
		 // opens the chat and never touches the checkbox or map.
		 if(!selectMode)
		 {
		  MessageHelper.startChat(context, buddy.getUserId());
		  return;
			
		 }
			
		 Logger.log("row is click, call setChecked");
				
		 // The checkbox is toggled first, so the branches below see the new state. The containsKey
		 // checks make a repeated add or remove do nothing.
		 checkBox.setChecked(!checkBox.isChecked());
				
		 if(checkBox.isChecked())
		 {
		   if(!selected.containsKey(buddy.getUserId()))
		   {
		    selected.put(buddy.getUserId(), buddy);
		   }
		 }
		 else
		 {
		  if(selected.containsKey(buddy.getUserId()))
		  {
		   selected.remove(buddy.getUserId());
		  }
		 }
				
		}
		catch (Exception error)
		{
		  Logger.log("add/delete selected_buddies Error:" + error.getMessage());
		}
	}
}
