/*
 * Applies a date picked in a dialog to the host: it stores the parts, builds a Calendar from them
 * and passes it to the end date when the host's dialog id is 200, otherwise to the start date,
 * then flags the event modified.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class EventDateSetListener implements DatePickerDialog.OnDateSetListener 
{
	final VCEventpad mHost;
	EventDateSetListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		mHost.dialogYear = year;
		mHost.dialogMonth = monthOfYear;
		mHost.dialogDay = dayOfMonth;
	    // The time of day stays at the current moment; the month is zero-based, as the picker
	    // delivers it.
	    Calendar mycal = Calendar.getInstance();
	    mycal.set(Calendar.YEAR, year);
	    mycal.set(Calendar.MONTH, monthOfYear);
	    mycal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	    
	    @SuppressWarnings("unused")
		SimpleDateFormat format1 = new SimpleDateFormat(AppUtils.longDateFormat);
	    @SuppressWarnings("unused")
		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
	    // 200 is the end date dialog
	    if (mHost.dialogId == 200)
	    {
	    	mHost.updateEndDate(mycal);
	    }
	    else
	    {
	    	mHost.updateStartDate(mycal);
	    }
	    mHost.isModified = true;
	    mHost.isEventModified = true;
	}
}
