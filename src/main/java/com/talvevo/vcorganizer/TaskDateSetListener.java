/*
 * Applies a picked date to the host: it stores and logs the parts, and updates the start date only
 * when the host's dialog id is 201.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class TaskDateSetListener implements DatePickerDialog.OnDateSetListener 
{
	final VCEventpad mHost;
	TaskDateSetListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		mHost.dialogYear = year;
		mHost.dialogMonth = monthOfYear;
		mHost.dialogDay = dayOfMonth;
		Logger.log("OnDateSetListener year: "+ year);
	    Logger.log("OnDateSetListener monthOfYear: "+ monthOfYear);
	    Logger.log("OnDateSetListener dayOfMonth: "+ dayOfMonth);	
		    
	    // Only year, month (zero-based) and day replace the current moment; the time of day stays
	    // at now.
	    Calendar mycal = Calendar.getInstance();
	    mycal.set(Calendar.YEAR, year);
	    mycal.set(Calendar.MONTH, monthOfYear);
	    mycal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	    
	    SimpleDateFormat format1 = new SimpleDateFormat(AppUtils.longDateFormat);
	    SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
	    // 201 is the start date dialog
	    if (mHost.dialogId == 201)
	    {
	    	mHost.updateStartDate(mycal);
	    }	
	    // These are set even when the id is not 201 and no date changed.
	    mHost.isModified = true;
	    mHost.isEventModified = true;
	}    
}
