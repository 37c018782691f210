/*
 * Stores a picked reminder time three ways: as hour and minute fields, as display text in
 * AppUtils.timeFormat, and as a four-digit HHmm string.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class ContactFlagTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final ContactFlag flag;

	ContactFlagTimeSetListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		flag.timeHour = hourOfDay;
		flag.timeMinute = minute;
		// Only the hours and minutes of the current moment are replaced; for hour 9 and minute 5,
		// HHmm gives "0905".
		Date selectedTime = new Date();
		selectedTime.setHours(hourOfDay);
		selectedTime.setMinutes(minute);

		SimpleDateFormat friendlyFormat = new SimpleDateFormat(
				AppUtils.timeFormat);
		SimpleDateFormat dbFormat = new SimpleDateFormat("HHmm"
				);
		flag.reminderTimeView.setText(friendlyFormat
				.format(selectedTime));
		flag.reminderHhmm = dbFormat.format(selectedTime);
	}
}
