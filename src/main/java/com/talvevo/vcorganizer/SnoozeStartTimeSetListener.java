/*
 * Handles the snooze start time chosen in a time dialog. It records the hour and minute and
 * rejects a start that is not earlier than the stored end. Otherwise it shows the time in the
 * display format, tags the view with HHmm and saves that tag as snooze_start.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class SnoozeStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final VCSettings settings;
	SnoozeStartTimeSetListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
		// Set before validation, so these fields hold the last pick even when it is rejected.
		settings.pickHour = hourOfDay;
		settings.pickMinute = minute;
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		SimpleDateFormat sdf1 = new SimpleDateFormat(AppUtils.timeFormat);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
	   	try
    	{
    		// For example, start 0930 against end 0900 compares positive and shows the error; an
    		// equal time is rejected too. A missing end tag throws and skips the check.
    		if (sdf2.format(date).compareTo( settings.snoozeEndView.getTag().toString())>=0)
    		{
    			settings.showMessage("VCOrganizer", settings.getString(R.string.invalid_end_start_time));
				return;
    		}
    	} catch (Exception e)
    	{
    		
    	}
		settings.snoozeStartView.setText(sdf1.format(date));
		settings.snoozeStartView.setTag(sdf2.format(date));
		settings.store.saveSetting("snooze_start", "", settings.snoozeStartView.getTag().toString());
	}
}
