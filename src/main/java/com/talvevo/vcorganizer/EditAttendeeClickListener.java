/*
 * Opens the attendee editor for a clicked row, reading role and name from the tag string of the
 * layout that the row's tag points to.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class EditAttendeeClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	EditAttendeeClickListener(VCEventpad Host)
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
	    try
	    {
	    	mHost.attendeeRow = (LinearLayout)v; 
	    	LinearLayout linearLayout2 = (LinearLayout)v.getTag();     	  			
	    	String vcTag = (String) linearLayout2.getTag();
	    	String strRole = AppUtils.extractVcTagValue(vcTag, "RecipientType");
	    	// A non-numeric RecipientType throws here; the catch logs it and no editor opens.
	    	int role = Integer.parseInt(strRole);
	    	String recipientName = AppUtils.extractVcTagValue(vcTag, "RecipientName");
	    	mHost.openAttendeeEditor(recipientName, role);
	    }
	    catch (Exception e)
	    {
	    	Logger.log("OnClickListener Edit Attendee Error:" + e.getMessage());
	    }
	}
}
