/*
 * Removes the attendee row held in the clicked view's tag from the host's attendee layout, then
 * raises three modification flags.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class RemoveAttendeeClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	RemoveAttendeeClickListener(VCEventpad Host)
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
	    try
	    {
	  			LinearLayout linearLayout = (LinearLayout)v.getTag();     	  			
	  			mHost.attendeeLayout.removeView(linearLayout);
		 				// These flags are set only after removeView returns; a tag that is not a
		 				// LinearLayout throws first and leaves them untouched.
		 				mHost.isModified = true;
		 				mHost.isEventModified = true;
		 				mHost.isAttendeesModified = true;
	    }
	    catch (Exception e)
	    {
	    	Logger.log("OnClickListener Remove Attendee Error:" + e.getMessage());
	    }
	}
}
