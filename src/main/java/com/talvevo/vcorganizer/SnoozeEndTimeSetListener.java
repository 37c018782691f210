/*
 * Handles the snooze end time chosen in a time dialog. It records the hour and minute and rejects
 * an end that is not later than the stored start. Otherwise it shows the time in the display
 * format, tags the view with HHmm and saves that tag as snooze_end.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class SnoozeEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final VCSettings settings;
	SnoozeEndTimeSetListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
		// Stored before validation, so these fields keep the last pick even when it is rejected.
		settings.pickHour = hourOfDay;
		settings.pickMinute = minute;
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		SimpleDateFormat sdf1 = new SimpleDateFormat(AppUtils.timeFormat);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
    	try
    	{
    		// Both tags are zero-padded HHmm, so string order equals time order. For example,
    		// start 2200 against end 0630 compares positive and is rejected, as is an equal time.
    		// A missing start tag throws and skips the check.
    		if (settings.snoozeStartView.getTag().toString().compareTo(sdf2.format(date))>=0)
    		{
    			settings.showMessage("VCOrganizer", settings.getString(R.string.invalid_end_start_time));
				return;
    		}
    	} catch (Exception e)
    	{
    		
    	}
		settings.snoozeEndView.setText(sdf1.format(date));
		settings.snoozeEndView.setTag(sdf2.format(date));
		settings.store.saveSetting("snooze_end", "", settings.snoozeEndView.getTag().toString());
	}
}
