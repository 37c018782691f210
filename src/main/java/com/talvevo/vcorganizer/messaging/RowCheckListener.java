/*
 * Click handler that copies the checkbox's current state into the shared selection map keyed by
 * user id. It adds the buddy when the box is checked and removes it otherwise.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.Logger;

import java.util.TreeMap;

final class RowCheckListener implements View.OnClickListener
{
	final CheckBox checkBox;
	final TreeMap selected;
	final Buddy buddy;
	
	 RowCheckListener(CheckBox checkBox, TreeMap selected, Buddy buddy)
	 {
		 this.checkBox = checkBox;
		 this.selected = selected;
		 this.buddy = buddy;
	 }
		@Override
	public void onClick(View v) 
	{
 		try
		{
			
		 Logger.log("row is click, call setChecked");
				
		 // Unlike CheckedRowClickListener, it does not toggle the checkbox and relies on whatever
		 // state the box already shows.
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
