/*
 * Writes a picked date into the contact editor, both as display text and as an eight-digit
 * yyyyMMdd value. edit.dialogId chooses whether it goes to the birthday or the anniversary.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

class ContactEditDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ContactEdit edit;

	ContactEditDateSetListener(ContactEdit host) {
		edit = host;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Date selectedDate = new Date();
		// start from the 1st so changing year/month cannot roll over
		selectedDate.setDate(1);
		// DatePicker years are full years while Date counts from 1900; monthOfYear is already
		// zero-based, so index 11 means December.
		selectedDate.setYear(year - 1900);
		selectedDate.setMonth(monthOfYear);
		selectedDate.setDate(dayOfMonth);

		SimpleDateFormat friendlyFormat = new SimpleDateFormat(
				AppUtils.longDateFormat);
		SimpleDateFormat dbFormat = new SimpleDateFormat(
				"yyyyMMdd");

		// Ids other than 0 and 1 store nothing but still mark the contact modified below.
		if (edit.dialogId == 0) {
			edit.birthdayView.setText(friendlyFormat.format(selectedDate));
			edit.contactData.birthday = dbFormat.format(selectedDate);
		}
		if (edit.dialogId == 1) {
			edit.anniversaryView.setText(friendlyFormat.format(selectedDate));
			edit.contactData.anniversary = dbFormat.format(selectedDate);
		}

		edit.modified = true;
	}
}
