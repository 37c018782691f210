/*
 * Time picker callback that stores the picked hour and minute on NoteSync and shows them in
 * startTimeView, as text in AppUtils.timeFormat and as an HHmm tag.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    final NoteSync sync;

	StartTimeListener(NoteSync noteSync) {
		sync=noteSync;
	}
    
    public void onTimeSet(TimePicker view, int hour, int minute) {
        try
        {
        	sync.pickHour = hour;
        	sync.pickMinute = minute;
        	// Only hour and minute of the current Date are replaced and only the time is
        	// formatted; hour 9, minute 5 gives the tag "0905".
        	Date timeVal=new Date();
        	timeVal.setHours(hour);
        	timeVal.setMinutes(minute);
        	SimpleDateFormat timeFormat=new SimpleDateFormat(AppUtils.timeFormat);
        	SimpleDateFormat sqlTimeFormat=new SimpleDateFormat("HHmm");
        	sync.startTimeView.setText(timeFormat.format(timeVal));
        	sync.startTimeView.setTag(sqlTimeFormat.format(timeVal));
        }
        catch(Exception e)
        {
        	Logger.log("mStartTimeSetListener Error:"+e.getMessage());
        }
    }
}
