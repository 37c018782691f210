/*
 * Time-picker callback that saves the picked time as the auto-sync end time, but only when it
 * falls after the start time held in startTimeView's tag.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class AutoSyncEndTimeListener implements TimePickerDialog.OnTimeSetListener
{
	final AutoSyncManage 			owner;
	
	AutoSyncEndTimeListener( final AutoSyncManage owner )
	{
		this.owner = owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	{
		String hour_zero;

		// The owner's hour and minute are updated before the check, so they keep the picked time
		// even when it is refused.
		owner.timeHour = hourOfDay;
		owner.timeMinute = minute;
		Date dt = new Date();
		dt.setHours(owner.timeHour);
		dt.setMinutes(owner.timeMinute);
		SimpleDateFormat df = new SimpleDateFormat(AppUtils.timeFormat);
		SimpleDateFormat df2 = new SimpleDateFormat("HHmm");
		
		try
		{
			hour_zero = owner.startTimeView.getTag().toString();
			// Both sides are zero-padded "HHmm", so text order is time order: a start of "0930"
			// with an end of "0915" or "0930" gives >= 0 and is refused.
			if(hour_zero.compareTo(df2.format(dt)) >= 0)
			{
				owner.showMessageDialog("VCOrganizer", owner.getString(R.string.invalid_end_start_time));
				return;
			}    		
		}catch(Exception e){}
		owner.endTimeView.setText(df.format(dt));
	    owner.endTimeView.setTag(df2.format(dt));

		owner.syncDb.saveSetting("autosync_end", "", owner.endTimeView.getTag().toString());
		AppUtils.setMainIdFlag(owner, owner.syncDb);
	}
}
