/*
 * Handles a tap on a contact row. It parses the id from the row's TextView tagged txtRowID and
 * stores it as the owner's selectedRowId. In multi-select mode with the menu enabled, the tap
 * toggles that row's selection and refreshes the list; otherwise it tells the contact pad, if
 * there is one, and updates the widget content when an activity is present. Failures are logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactpadRowClickListener implements
    View.OnClickListener
    {
    	final ContactListAdapter owner;
    	 
    	ContactpadRowClickListener(ContactListAdapter aowner) {
    	owner  	   = aowner;
    	}
    	@Override
    	public void onClick(View v) {
            try{
	            LinearLayout parent = (LinearLayout)v;
	            TextView rowID = (TextView)parent.findViewWithTag("txtRowID");
	            long rowid = Long.parseLong(rowID.getText().toString());
	            owner.selectedRowId = rowid;
	            
	    		if(owner.multiSelectMode && owner.menuDisabled == false)
	    		{
	    			owner.toggleSelected(rowid);
	    			owner.notifyDataSetChanged();
	    		}
	    		else
	    		{
	    			if(owner.contactPad != null)
					owner.contactPad.onRecordSelected(rowid);
	    			if(owner.activity !=null){
	    				WidgetHelper.updateContent(owner.activity, rowid, 4, false);
	    			}
	    		}
            }
            catch(Exception ex)
            {
            	Logger.log("getContactRow setOnClickListener Error:" + ex.getMessage());
            }
    	}
    }
