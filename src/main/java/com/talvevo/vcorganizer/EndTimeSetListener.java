/*
 * Passes the hour and minute picked in a time dialog to the host's end-time setter, and logs any
 * exception instead of letting it propagate.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener 
{ 
	final VCEventpad mHost;
	EndTimeSetListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onTimeSet(TimePicker view, int hour, int minute) 
	{
		try
		{
			mHost.setEndTime(hour, minute);
		}
	    catch (Exception e)
		{
		    Logger.log("mEndTimeSetListener Error:"+ e.getMessage());
		}
	}
}
