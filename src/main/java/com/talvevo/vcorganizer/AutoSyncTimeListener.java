/*
 * Saves the time picked in a time picker as the auto-sync start. It writes hour and minute onto
 * the owning AutoSyncManage, then checks the time against the end time held in the end view's tag.
 * If accepted, it shows the time, tags the view with its "HHmm" form and stores that form as the
 * "autosync_start" setting.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class AutoSyncTimeListener implements TimePickerDialog.OnTimeSetListener { 
	AutoSyncTimeListener(AutoSyncManage owner) {
		this.owner = owner;
	}
	final AutoSyncManage owner;
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute){
		owner.timeHour = hour;
		owner.timeMinute = minute;
		Date d = new Date();
		
		d.setHours(owner.timeHour);
		d.setMinutes(owner.timeMinute);
	
		SimpleDateFormat formatter2 = new SimpleDateFormat(AppUtils.timeFormat);  
		SimpleDateFormat formatter = new SimpleDateFormat("HHmm");      

		try {
			// Zero-padded "HHmm" strings compare like times, so "0930" sorts before "1745". A
			// start at or after the end shows a message and stops. If there is no end tag,
			// getTag().toString() throws, the catch swallows it, and the start is accepted.
			if (formatter.format(d).compareTo(owner.endTimeView.getTag().toString()) >= 0) {
				owner.showMessageDialog("VCOrganizer", owner.getString(R.string.invalid_end_start_time));
				return;
			}
		} catch (Exception er) {}

		owner.startTimeView.setText(formatter2.format(d));    
		owner.startTimeView.setTag(formatter.format(d));
		owner.syncDb.setSetting("autosync_start", "", owner.startTimeView.getTag().toString());
		AppUtils.setMainIdFlag(owner, owner.syncDb);				
	}
}
