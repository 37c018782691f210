/*
 * Handles a long press on a contact row. After a 50 ms vibration it reads the row id from the
 * child TextView tagged txtRowID and stores it as the owner's selectedRowId. It clears earlier
 * selections unless multi-select is on, makes sure the row is selected, refreshes the list and
 * opens the owner's context menu. Exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactRowLongClickListener implements
    View.OnLongClickListener
    {
    	final ContactListAdapter owner;
    	 
    	ContactRowLongClickListener(ContactListAdapter aowner) {
    	owner  	   = aowner;
    	}
    	@Override
    	public boolean onLongClick(View v) {
            try{
            	
	        	Vibrator vibrator = (Vibrator)owner.context.getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(50);
	    		
	            LinearLayout parent = (LinearLayout)v;
	            TextView rowID = (TextView)parent.findViewWithTag("txtRowID");
	            long rowid = Long.parseLong(rowID.getText().toString());
	    		owner.selectedRowId = rowid;
	    		
	    		if(owner.multiSelectMode == false)
	    		{
	    			//clear any selection earlier
	    			owner.clearSelection();
	    		}

	            if(owner.activity != null)
	            	WidgetHelper.updateContent(owner.activity, rowid, 4, true);
	    		
	    		if(owner.isSelected(rowid) == false)
	    			owner.toggleSelected(rowid);
	    		
	    		owner.notifyDataSetChanged();
	    		
	    		owner.showContextMenu();
            }
            catch(Exception ex)
            {
            }
    		
    		// Returning true consumes the long press, even after a swallowed exception, so no
    		// ordinary click follows it.
    		return true;
    	}
    }
